/*
 * Forwards requests for collected chat records to ObjectFactory's collect service: fetch the whole
 * list since a time, fetch one page before a point, or push a local list to sync. Results are
 * returned unchanged.
 */
package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.ChatRecord;

import java.util.List;

public class ContactApi {
    public ContactApi(Context context) {
    }
    public List<ChatRecord> getCollectList(CallbackSource.ResultListener listener, String userName, String since) {
        return ObjectFactory.collectService(listener).getCollectList(userName, since);
    }
    public List<ChatRecord> getCollectPage(CallbackSource.ResultListener listener, String roomId, String before, int pageSize) {
        // roomId, before and pageSize are forwarded in that order, with no range check.
        return ObjectFactory.collectService(listener).getCollectPage(roomId, before, pageSize);
    }
    public String syncCollect(CallbackSource.ResultListener listener, List<ChatRecord> list, String userName) {
        // The list is handed over as the caller's own object.
        return ObjectFactory.collectService(listener).syncCollect(list, userName);
    }
}
