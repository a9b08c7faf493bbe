package manager;

import android.content.Context;

import app.store.MessageDao;

/** Per-chat counters of the call screens: the unread messages of a contact's chat. */
public class RosterManager {

    public static RosterManager instance;
    public Context context;

    public RosterManager(Context context) {
        this.context = context;
    }

    public static synchronized RosterManager getInstance(Context context) {
        if (instance == null) {
            instance = new RosterManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The chat's unread received messages. */
    public Integer getUnreadCount(String jid) {
        return MessageDao.getInstance(context).getUnreadCount(jid);
    }

    /** The count a missed-call notification of this contact shows (its chat's unread messages). */
    public Integer getRosterId(String jid) {
        return getUnreadCount(jid);
    }
}
