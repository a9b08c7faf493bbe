package api;

import android.content.Context;

import com.raltarel.civetphone.model.bean.VCardInfo;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.BoundedHolder;
import data.HttpResponse;

/** User cards and meeting notices of the call screens, over the web service (see SelranoServerApi). */
public class VCardService {

    public Context context;

    public VCardService(Context context) {
        this.context = context;
    }

    /**
     * The user's card changed since lastTime (null: the current card), asked for by user
     * (account/getVCardWithTime/); null when the request fails, else the answer's code and card.
     */
    public HttpResponse<VCardInfo> getVCard(CallbackSource.ResultListener listener, String jid, String lastTime, String user) {
        BoundedHolder<VCardInfo> holder = ObjectFactory.vcardService(listener).loadVCardInfo(jid, lastTime == null ? "" : lastTime, user);
        if (holder == null) {
            return null;
        }
        return new HttpResponse<VCardInfo>(holder.getLimit(), holder.getValue());
    }

    /** Tells a public account that a number joined (status) a meeting room (RecConference); true when accepted. */
    public boolean sendNotify(CallbackSource.ResultListener listener, String number, String roomId, int status, String publicId, String notify) {
        return ObjectFactory.vcardService(listener).updateConferenceStatus(number, roomId, status, publicId, notify);
    }

    public HttpResponse<VCardInfo> fetchVCard(CallbackSource.ResultListener listener, String jid, String lastTime, String user) {
        return getVCard(listener, jid, lastTime, user);
    }
}
