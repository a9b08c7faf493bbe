package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.LabelCount;

import java.util.List;

/**
 * Stateless: every call fetches the group chat setting service from ObjectFactory with the listener.
 */
public class PairApi {
    public boolean setAnnouncement(CallbackSource.ResultListener listener, String roomJid, String userJid, String announcer, String time, String announcement){
        return ObjectFactory.groupChatSettingService(listener).updateAnnouncement(roomJid, userJid, announcer, time, announcement);
    }
    public LabelCount confirmInvite(CallbackSource.ResultListener listener, String room, String username){
        return ObjectFactory.groupChatSettingService(listener).confirmInvite(room, username);
    }
    public boolean inviteToRoom(CallbackSource.ResultListener listener, String roomId, String inviteId, List<String> inviteToId, String reason){
        return ObjectFactory.groupChatSettingService(listener).inviteToRoom(roomId, inviteId, inviteToId, reason);
    }
    /**
     * notice here and authType below are ints. The remaining Strings are forwarded in signature
     * order.
     */
    public boolean setNotice(CallbackSource.ResultListener listener, String roomJid, String userJid, int notice){
        return ObjectFactory.groupChatSettingService(listener).updateNotification(roomJid, userJid, notice);
    }
    public LabelCount updateInviteConfirmSwitch(CallbackSource.ResultListener listener, String roomJid, String jid, int authType){
        return ObjectFactory.groupChatSettingService(listener).updateInviteConfirmSwitch(roomJid, jid, authType);
    }

    /** Sets a room's announcement (chat/setMucInfo/). */

    public boolean updateAnnouncement(CallbackSource.ResultListener listener, String roomJid, String userJid, String announcer, String time, String announcement) {

        return ObjectFactory.groupChatSettingService(listener).updateAnnouncement(roomJid, userJid, announcer, time, announcement);

    }

    /** Switches a room's notifications for the user (chat/setMucInfo/). */

    public boolean updateNotification(CallbackSource.ResultListener listener, String roomJid, String userJid, int notice) {

        return ObjectFactory.groupChatSettingService(listener).updateNotification(roomJid, userJid, notice);

    }
}
