package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.MessageItem2;

public class RecordApi {
    public MessageItem2 acceptSayHi(CallbackSource.ResultListener listener, String fromJid, String toJid, String nickname, String targetName){
        return ObjectFactory.locationService(listener).acceptSayHi(fromJid, toJid, nickname,targetName);
    }
    public boolean replySayHi(CallbackSource.ResultListener listener, String fromJid, String toJid, String nickname, String message){
        return ObjectFactory.locationService(listener).replySayHi(fromJid, toJid, nickname, message);
    }
    public boolean sayHi(CallbackSource.ResultListener listener, String fromJid, String toJid, String msg, String nickname, String targetName){
        return ObjectFactory.locationService(listener).sayHi(fromJid, toJid, msg, nickname, targetName);
    }
    /**
     * The argument order differs from the service. Here selranoNo comes first, but in the call lng
     * and lat move ahead of it. Boxed Doubles, null included, pass through unchanged.
     */
    public void uploadCurrentLocation(CallbackSource.ResultListener listener, String selranoNo, Double lng, Double lat){
        ObjectFactory.locationService(listener).uploadCurrentLocation(lng, lat, selranoNo);
    }
    /**
     * Uses the same reordering as uploadCurrentLocation: lng, lat, then selranoNo.
     */
    public void uploadCurrentLocationDirect(CallbackSource.ResultListener listener, String selranoNo, Double lng, Double lat){
        ObjectFactory.locationService(listener).uploadCurrentLocationDirect(lng, lat, selranoNo);
    }
}
