package com.raltarel.civetphone.dao.remote;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/** Mail binding of the account (see AccountParser): the confirmation mail and the binding switch. */
public class ContactDataManager {

    public static ContactDataManager instance;
    public Context context;

    public ContactDataManager(Context context) {
        this.context = context;
    }

    public static synchronized ContactDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDataManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Sends the confirmation code to the mail address (account/sendCodeToInternetMail/); the server's result. */
    public int bindEmail(CallbackSource.ResultListener listener, String account, String email) {
        return ObjectFactory.accountService(listener).sendCodeToInternetMail(account, email);
    }

    /** Switches a binding (type -1 the mail, 1 the phone; account/openBindWithCivetno/): 1 done, -1 refused, 0 failed. */
    public int unbindEmail(CallbackSource.ResultListener listener, String account, int type) {
        return ObjectFactory.accountService(listener).openBindWithCivetno(account, type);
    }
}
