package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import location.MapLocation;

import java.util.List;

/**
 * Each method uses a different service from ObjectFactory: closeLocationService, mapChangeService and
 * mapEnterService.
 */
public class AreaApi {
    public boolean closeSharedLocation(CallbackSource.ResultListener listener, String selranoJid, String confId){
        return ObjectFactory.closeLocationService(listener).closeSharedLocation(selranoJid, confId);
    }
    /**
     * longitude precedes latitude, both here and in the service call.
     */
    public boolean changeSharedLocation(CallbackSource.ResultListener listener, String selranoJid, double longitude, double latitude, String confId){
        return ObjectFactory.mapChangeService(listener).changeSharedLocation(selranoJid, longitude,latitude, confId);
    }
    public List<MapLocation> enterSharedLocation(CallbackSource.ResultListener listener, String selranoJid, double longitude, double latitude, String confId){
        return ObjectFactory.mapEnterService(listener).enterSharedLocation(selranoJid, longitude,latitude, confId);
    }
}
