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
    public boolean checkStatus(CallbackSource.ResultListener listener, String k1, String k2){
        return ObjectFactory.areaService(listener).isOnline(k1, k2);
    }
    /**
     * lat precedes lng, both here and in the service call.
     */
    public boolean checkArea(CallbackSource.ResultListener listener, String k1, double lat, double lng, String areaList){
        return ObjectFactory.areaCheckService(listener).isWithinArea(k1, lat,lng, areaList);
    }
    public List<MapLocation> listAreas(CallbackSource.ResultListener listener, String k1, double lat, double lng, String sfz){
        return ObjectFactory.areaListService(listener).listNearbyPlaces(k1, lat,lng, sfz);
    }
}
