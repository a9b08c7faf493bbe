package api;

import java.util.ArrayList;
import java.util.List;

import app.account2.PublicSrvApi;
import app.api.CallbackSource;
import app.model2.SubscribeMainBean;
import model.ChannelInfo;

/**
 * The service channels (public services) of a catalog (GetPublicSrvByCatalog, see
 * PublicSrvApi.getPublicSrvByCatalog): each one's jid, name, icon and whether it is shown on the more page
 * (its autoCreateShortcut flag).
 */
public class ChannelApi {

    /** The channels, or null when the request fails. */
    public List<ChannelInfo> listChannels(CallbackSource.ResultListener listener, String subscriber, int sortId, int pageSize, int pageNum) {
        PublicSrvApi api = new PublicSrvApi();
        api.setListener(listener);
        List<SubscribeMainBean> beans = api.getPublicSrvByCatalog(subscriber, sortId, pageSize, pageNum);
        if (beans == null) {
            return null;
        }
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        for (SubscribeMainBean bean : beans) {
            ChannelInfo channel = new ChannelInfo();
            channel.setJid(bean.getUserJid());
            channel.setName(bean.getSubscribeName());
            channel.setIcon(bean.getImageName());
            channel.setShowInMore(bean.getSubscribeTitle());
            channels.add(channel);
        }
        return channels;
    }
}
