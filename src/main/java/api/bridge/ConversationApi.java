package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

public class ConversationApi {

    public static ConversationApi instance =null;

    /**
     * Lazy singleton: only the first call creates the instance, and the constructor does not keep
     * its Context.
     */
    public static ConversationApi getInstance(Context context){
        if(instance == null) {
            instance = new ConversationApi(context);
        }
        return instance;
    }
    public ConversationApi(Context context) {
    }
    /**
     * Returns nothing, so any outcome reaches the caller only through the listener path, if at
     * all.
     */
    public void updateEntry(CallbackSource.ResultListener listener, String cureDate, String remark){
        ObjectFactory.conversationService(listener).storeKey(cureDate, remark);
    }
    public String formatLabel(CallbackSource.ResultListener listener, String num, String subscriber, String message){
        return ObjectFactory.conversationService(listener).exchangeKey(num, subscriber, message);
    }
}
