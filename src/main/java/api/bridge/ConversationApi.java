/*
 * Sends public-account menu clicks and messages through ObjectFactory's public-service message
 * service, with a lazily created shared instance.
 */
package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

public class ConversationApi {

    public static ConversationApi instance =null;

    /**
     * Only the first call creates the instance. Later Contexts are ignored, since the constructor
     * keeps none.
     */
    public static ConversationApi getInstance(Context context){
        if(instance == null) {
            instance = new ConversationApi(context);
        }
        return instance;
    }
    public ConversationApi(Context context) {
    }
    public void clickMenu(CallbackSource.ResultListener listener, String menuCode, String subscriber){
        // No result is returned here, so any outcome only reaches the listener.
        ObjectFactory.publicSrvMessageService(listener).clickMenu(menuCode, subscriber);
    }
    public String sendMsgToPublicSrv(CallbackSource.ResultListener listener, String publicSrv, String subscriber, String message){
        return ObjectFactory.publicSrvMessageService(listener).sendMsgToPublicSrv(publicSrv, subscriber, message);
    }
}
