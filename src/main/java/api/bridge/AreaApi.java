package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import location.MapLocation;

import java.util.List;

/**
 * Each method uses a different service from ObjectFactory: areaService, areaCheckService and
 * areaListService.
 */
public class AreaApi {
    public boolean checkStatus(CallbackSource.ResultListener listener, String selranoJid, String confId){
        return ObjectFactory.areaService(listener).isOnline(selranoJid, confId);
    }
    /**
     * lat precedes lng, both here and in the service call.
     */
    public boolean checkArea(CallbackSource.ResultListener listener, String selranoJid, double lat, double lng, String areaList){
        return ObjectFactory.areaCheckService(listener).isWithinArea(selranoJid, lat,lng, areaList);
    }
    public List<MapLocation> listAreas(CallbackSource.ResultListener listener, String selranoJid, double lat, double lng, String confId){
        return ObjectFactory.areaListService(listener).listNearbyPlaces(selranoJid, lat,lng, confId);
    }
}
