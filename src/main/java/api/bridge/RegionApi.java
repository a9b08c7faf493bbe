package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/**
 * Stateless: forwards sfdm and csmc, in order, to the region service.
 */
public class RegionApi {
    public String getRegion(CallbackSource.ResultListener listener, String sfdm, String csmc) {
        return ObjectFactory.regionService(listener).fetchMySettings(sfdm, csmc);
    }
}
