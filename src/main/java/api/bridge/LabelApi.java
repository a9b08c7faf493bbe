package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

public class LabelApi {
    public static LabelApi instance =null;

    /**
     * Lazy singleton: only the first call creates the instance. The constructor discards the
     * Context, and later calls return the same object.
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
     * langType is a String here and is passed through as given.
     */
    public String getLabel(CallbackSource.ResultListener listener, String type, String accountTwo, String langType) {
        return ObjectFactory.labelService(listener).buildValidationKey(type, accountTwo, langType);
    }
    public boolean isValid(CallbackSource.ResultListener listener,String account2){
        return ObjectFactory.labelService(listener).isValid(account2);
    }
}
