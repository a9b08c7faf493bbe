package app.api;

import java.util.ArrayList;

import app.model2.AddressTriple;
import app.model2.PagedItemInfo;

/**
 * A CallbackSource for friend groups and refuse sets. The list methods return ArrayList, not List.
 */
public interface MessageApi extends CallbackSource {
	public boolean deleteMyGroup(String mygroupid);
	public ArrayList<PagedItemInfo> getMyRefusesets(String myjid, int mytype, int setType, String date);
	/**
	 * groupname, adtype and otherjid are separate lists. Integer elements are boxed
	 * and may be null.
	 */
	public boolean saveOrUpdateMyGroup(String myjid, ArrayList<String> groupname, ArrayList<Integer> adtype, ArrayList<String> otherjid);
	public boolean updateMyGroupName( String mygroupid,String groupname);
	public boolean addMyRefusesets(String myjid, int settype, ArrayList<Integer> mytype, ArrayList<Integer> adtype, ArrayList<String> myrefusejid);
	public ArrayList<AddressTriple> getMyGroups(String requestBody);
}
