package api.bridge;

import app.account2.PublicSrvApi;
import app.api.CallbackSource;
import app.api.GroupApi;
import app.model2.SubscribeMainBean;
import menu.PublicSrvMenu;

import java.util.List;

/**
 * Facade over the public service (subscription) web API: listing and searching public accounts,
 * loading one, following/unfollowing (the status of the returned entry) and switching its messages on or off.
 */
public class BookingGateway {

    private static GroupApi service(CallbackSource.ResultListener listener) {
        PublicSrvApi api = new PublicSrvApi();
        api.setListener(listener);
        return api;
    }

    public List<SubscribeMainBean> getPublicSrvByCatalog(CallbackSource.ResultListener listener, String subscriber, int sortId, int pageSize, int pageNum) {
        return service(listener).getPublicSrvByCatalog(subscriber, sortId, pageSize, pageNum);
    }

    public SubscribeMainBean getPublicSrvInfo(CallbackSource.ResultListener listener, String publicSrv, String subscriber, String lastModifyTime) {
        return service(listener).getPublicSrvInfo(publicSrv, subscriber, lastModifyTime);
    }

    public List<PublicSrvMenu> subscribe(CallbackSource.ResultListener listener, String subscriber, String publicSrv, int actionType, String sourceFrom) {
        return service(listener).subscribe(subscriber, publicSrv, actionType, sourceFrom);
    }

    public int setAcceptMsg(CallbackSource.ResultListener listener, String subscriber, String publicSrv, int actionType) {
        return service(listener).setAcceptMsg(subscriber, publicSrv, actionType);
    }
}
