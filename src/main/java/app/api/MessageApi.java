package app.api;

import java.util.ArrayList;

import app.model2.AddressTriple;
import app.model2.PagedItemInfo;

/**
 * A CallbackSource for messages. The list methods return ArrayList, not List.
 */
public interface MessageApi extends CallbackSource {
	public boolean isMessageRead(String title_name);
	public ArrayList<PagedItemInfo> listMessageBodies(String perms_start, int i, int TWENTY, String chat_name);
	/**
	 * uids, message_sender and smsMessageSentTimes are separate lists. Integer elements are boxed
	 * and may be null.
	 */
	public boolean sendMessages(String title_name, ArrayList<String> uids, ArrayList<Integer> message_sender, ArrayList<String> smsMessageSentTimes);
	public boolean markMessageRead( String userId,String user_name);
	public boolean sendBatchMessages(String myid, int batchSize, ArrayList<Integer> offsets, ArrayList<Integer> rows, ArrayList<String> messageIds);
	public ArrayList<AddressTriple> listMessageThreads(String icon_name);
}
