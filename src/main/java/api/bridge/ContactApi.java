package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.ChatRecord;

import java.util.List;

public class ContactApi {
    /**
     * The Context is accepted but unused.
     */
    public ContactApi(Context context) {
    }
    public List<ChatRecord> listContacts(CallbackSource.ResultListener listener, String userName, String since) {
        return ObjectFactory.contactService(listener).findVCards(userName, since);
    }
    public List<ChatRecord> listGroups(CallbackSource.ResultListener listener, String roomId, String before, int pageSize) {
        return ObjectFactory.contactService(listener).listVCards(roomId, before, pageSize);
    }
    /**
     * The list is forwarded as given; this wrapper neither copies nor checks it.
     */
    public String formatList(CallbackSource.ResultListener listener, List<ChatRecord> list, String listMode) {
        return ObjectFactory.contactService(listener).buildVCard(list, listMode);
    }
}
