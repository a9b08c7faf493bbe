package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.LabelCount;

import java.util.List;

/**
 * Stateless: every call fetches the pair service from ObjectFactory with the listener.
 */
public class PairApi {
    public boolean checkPair(CallbackSource.ResultListener listener, String roomJid, String userJid, String object, String value, String groupAnnouncement){
        return ObjectFactory.pairService(listener).copyFile(roomJid, userJid, object, value, groupAnnouncement);
    }
    public LabelCount findPair(CallbackSource.ResultListener listener, String room, String username){
        return ObjectFactory.pairService(listener).openFile(room, username);
    }
    public boolean updateSet(CallbackSource.ResultListener listener, String roomId, String inviteId, List<String> inviteToId, String reason){
        return ObjectFactory.pairService(listener).uploadFiles(roomId, inviteId, inviteToId, reason);
    }
    /**
     * notice here and isButton below are ints. The remaining Strings are forwarded in signature
     * order.
     */
    public boolean hasPermission(CallbackSource.ResultListener listener, String groupId, String locale, int notice){
        return ObjectFactory.pairService(listener).checkFileAccess(groupId, locale, notice);
    }
    public LabelCount findEntry(CallbackSource.ResultListener listener, String roomJid, String jid, int isButton){
        return ObjectFactory.pairService(listener).openFileRange(roomJid, jid, isButton);
    }

    /** Sets a room's announcement (chat/setMucInfo/). */

    public boolean updateAnnouncement(CallbackSource.ResultListener listener, String roomJid, String userJid, String announcer, String time, String announcement) {

        return ObjectFactory.pairService(listener).copyFile(roomJid, userJid, announcer, time, announcement);

    }

    /** Switches a room's notifications for the user (chat/setMucInfo/). */

    public boolean updateNotification(CallbackSource.ResultListener listener, String roomJid, String userJid, int notice) {

        return ObjectFactory.pairService(listener).checkFileAccess(roomJid, userJid, notice);

    }
}
