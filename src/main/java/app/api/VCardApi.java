package app.api;

import java.util.List;

import app.model2.ChatRecord;

/**
 * A CallbackSource for ChatRecord lists. syncCollect uploads such a list and returns the server's sync time.
 */
public interface VCardApi extends CallbackSource {
	public String syncCollect(List<ChatRecord> records,String userName);  
	public List<ChatRecord> getCollectPage(String roomId, String before,int pageSize);  
	public List<ChatRecord> getCollectList(String userName, String since);
}
