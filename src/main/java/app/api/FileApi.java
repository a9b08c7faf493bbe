/*
 * Declares room calls for invite confirmation, notification and announcement settings, and
 * inviting a list of users; confirmInvite and updateInviteConfirmSwitch return LabelCount while
 * the rest return boolean.
 */
package app.api;

import java.util.List;

import app.model2.LabelCount;

/**
 * A CallbackSource. updateInviteConfirmSwitch takes jid and authType where confirmInvite takes username.
 */
public interface FileApi extends CallbackSource {
	public LabelCount confirmInvite(String room,String username);
	public LabelCount updateInviteConfirmSwitch(String roomJid,String jid,int authType);
	public boolean updateNotification(String roomJid, String userJid,int notice);
	public boolean updateAnnouncement(String roomJid,String userJid,String anouncer,String anouncementTime,String groupAnnouncement);
	public boolean inviteToRoom(String roomId, String inviteId, List<String> inviteToId,String reason);
}
