package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.MessageItem2;

public class RecordApi {
    public MessageItem2 createRecord(CallbackSource.ResultListener listener, String name, String phone, String intentionId, String status){
        return ObjectFactory.recordService(listener).findNearbyPlace(name, phone, intentionId,status);
    }
    public boolean verifyEntry(CallbackSource.ResultListener listener, String mealId, String phone, String name, String role){
        return ObjectFactory.recordService(listener).isLocationShared(mealId, phone, name, role);
    }
    public boolean checkMatch(CallbackSource.ResultListener listener, String targetContent, String phone, String salesman, String station, String ownerName){
        return ObjectFactory.recordService(listener).checkLocationAccess(targetContent, phone, salesman, station, ownerName);
    }
    /**
     * The argument order differs from the service. Here address comes first, but in the call lng
     * and lat move ahead of it. Boxed Doubles, null included, pass through unchanged.
     */
    public void setBounds(CallbackSource.ResultListener listener, String address, Double lng, Double lat){
        ObjectFactory.recordService(listener).updateLocation(lng, lat, address);
    }
    /**
     * Uses the same reordering as setBounds: lng, lat, then address.
     */
    public void resetBounds(CallbackSource.ResultListener listener, String address, Double lng, Double lat){
        ObjectFactory.recordService(listener).reportLocation(lng, lat, address);
    }
}
