/*
 * Forwards QR-code login confirmation and logout to ObjectFactory's login service, through a
 * lazily created shared instance.
 */
package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

public class LabelApi {
    public static LabelApi instance =null;

    /**
     * Only the first call builds the object. Its Context goes unused.
     */
    public static LabelApi getInstance(Context context){
        if(instance == null) {
            instance = new LabelApi(context);
        }
        return instance;
    }
    public LabelApi(Context context) {
    }
    /**
     * password is a String here and is passed through as given.
     */
    public String scanLoginQrCode(CallbackSource.ResultListener listener, String uuid, String jid, String password) {
        // The uuid, jid and password go through in that order.
        return ObjectFactory.loginService(listener).scanLoginQrCode(uuid, jid, password);
    }
    public boolean logout(CallbackSource.ResultListener listener,String account){
        return ObjectFactory.loginService(listener).logout(account);
    }
}
