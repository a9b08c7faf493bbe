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
    public List<ChatRecord> listContacts(CallbackSource.ResultListener listener, String content1, String content2) {
        return ObjectFactory.contactService(listener).findVCards(content1, content2);
    }
    public List<ChatRecord> listGroups(CallbackSource.ResultListener listener, String content1, String content2, int int1) {
        return ObjectFactory.contactService(listener).listVCards(content1, content2, int1);
    }
    /**
     * The list is forwarded as given; this wrapper neither copies nor checks it.
     */
    public String formatList(CallbackSource.ResultListener listener, List<ChatRecord> list, String str) {
        return ObjectFactory.contactService(listener).buildVCard(list, str);
    }
}
