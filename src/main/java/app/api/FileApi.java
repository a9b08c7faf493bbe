package app.api;

import java.util.List;

import app.model2.LabelCount;

/**
 * A CallbackSource. openFileRange takes jid and authType where openFile takes username.
 */
public interface FileApi extends CallbackSource {
	public LabelCount openFile(String room,String username);
	public LabelCount openFileRange(String roomJid,String jid,int authType);
	public boolean checkFileAccess(String groupId, String locale,int notice);
	public boolean copyFile(String roomJid,String userJid,String anouncer,String anouncementTime,String groupAnnouncement);
	public boolean uploadFiles(String roomId, String inviteId, List<String> inviteToId,String reason);
}
