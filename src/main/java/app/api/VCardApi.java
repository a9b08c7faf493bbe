package app.api;

import java.util.List;

import app.model2.ChatRecord;

/**
 * A CallbackSource for ChatRecord lists. buildVCard turns such a list into one String.
 */
public interface VCardApi extends CallbackSource {
	public String buildVCard(List<ChatRecord> records,String listMode);  
	public List<ChatRecord> listVCards(String roomId, String before,int pageSize);  
	public List<ChatRecord> findVCards(String userName, String since);
}
