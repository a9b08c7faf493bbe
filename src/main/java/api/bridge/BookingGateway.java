package api.bridge;

import app.account2.PublicSrvApi;
import app.api.CallbackSource;
import app.api.GroupApi;
import app.model2.SubscribeMainBean;
import menu.PublicSrvMenu;

import java.util.List;

/**
 * Facade over the public service (subscription) web API: listing and searching public accounts,
 * loading one, following/unfollowing (the status of the returned entry) and counting followers.
 */
public class BookingGateway {

    private static GroupApi service(CallbackSource.ResultListener listener) {
        PublicSrvApi api = new PublicSrvApi();
        api.setListener(listener);
        return api;
    }

    public List<SubscribeMainBean> listBookings(CallbackSource.ResultListener listener, String subscriber, int sortId, int pageSize, int pageNum) {
        return service(listener).listGroups(subscriber, sortId, pageSize, pageNum);
    }

    public SubscribeMainBean loadBooking(CallbackSource.ResultListener listener, String publicSrv, String subscriber, String lastModifyTime) {
        return service(listener).findGroup(publicSrv, subscriber, lastModifyTime);
    }

    public List<PublicSrvMenu> listNotices(CallbackSource.ResultListener listener, String subscriber, String publicSrv, int actionType, String sourceFrom) {
        return service(listener).listGroupMembers(subscriber, publicSrv, actionType, sourceFrom);
    }

    public int countBookings(CallbackSource.ResultListener listener, String subscriber, String publicSrv, int actionType) {
        return service(listener).countGroupMembers(subscriber, publicSrv, actionType);
    }
}
