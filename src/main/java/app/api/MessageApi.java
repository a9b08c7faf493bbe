package app.api;

import java.util.ArrayList;

import app.model2.AddressTriple;
import app.model2.PagedItemInfo;

/**
 * A CallbackSource for messages. The list methods return ArrayList, not List.
 */
public interface MessageApi extends CallbackSource {
	public boolean isMessageRead(String mygroupid);
	public ArrayList<PagedItemInfo> listMessageBodies(String myjid, int mytype, int setType, String date);
	/**
	 * groupname, adtype and otherjid are separate lists. Integer elements are boxed
	 * and may be null.
	 */
	public boolean sendMessages(String myjid, ArrayList<String> groupname, ArrayList<Integer> adtype, ArrayList<String> otherjid);
	public boolean markMessageRead( String mygroupid,String groupname);
	public boolean sendBatchMessages(String myjid, int settype, ArrayList<Integer> mytype, ArrayList<Integer> adtype, ArrayList<String> myrefusejid);
	public ArrayList<AddressTriple> listMessageThreads(String requestBody);
}
