package api;

import app.account2.PublicSrvApi;
import app.api.CallbackSource;
import app.model2.SubscribeMainBean;

/** A public account's details (SubscribeMainBean, see PublicSrvApi.getPublicSrvInfo). */
public class SubscribeApi {

    /** The account as the subscriber sees it, changed since lastModifyTime; null on failure. */
    public SubscribeMainBean getSubscribeInfo(CallbackSource.ResultListener listener, String publicJid, String subscriber, String lastModifyTime) {
        PublicSrvApi api = new PublicSrvApi();
        api.setListener(listener);
        return api.getPublicSrvInfo(publicJid, subscriber, lastModifyTime);
    }
}
