package com.raltarel.civetphone.data.service;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/** Phone binding of the account (account/openBindWithCivetno/, see AccountParser). */
public class PhoneService {

    public static PhoneService instance;
    public Context context;

    public PhoneService(Context context) {
        this.context = context;
    }

    public static synchronized PhoneService getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Switches the binding of a kind (1 the phone): 1 done, -1 refused, 0 failed. */
    public int unbindPhone(CallbackSource.ResultListener listener, String account, int type) {
        return ObjectFactory.accountService(listener).openBindWithCivetno(account, type);
    }
}
