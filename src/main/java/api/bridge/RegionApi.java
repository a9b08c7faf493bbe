package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/**
 * Stateless: forwards userName and updateTime, in order, to the system info service.
 */
public class RegionApi {
    public String getSysInfo(CallbackSource.ResultListener listener, String userName, String updateTime) {
        return ObjectFactory.sysInfoService(listener).getSysInfo(userName, updateTime);
    }
}
