package app.api;

import java.util.List;

import app.model2.SubscribeMainBean;
import menu.PublicSrvMenu;

/**
 * A CallbackSource for group lookups. Several methods return PublicSrvMenu or SubscribeMainBean
 * lists.
 */
public interface GroupApi extends CallbackSource {
	public SubscribeMainBean findGroup(String listMode, String userId,String aDesc);
	public int countGroupMembers(String groupId,String account,int start);
	/**
	 * Takes the same groupId, account and start as countGroupMembers, plus a filter string.
	 */
	public List<PublicSrvMenu> listGroupMembers(String groupId,String account,int start,String filter);
	public List<SubscribeMainBean> searchGroups(String userId, String gId,int remove_temp_members_time_s,int mIndex,String content);
	public List<SubscribeMainBean> listGroups(String gId, int pageSize,int maxResult,int store);
	public List<PublicSrvMenu> listGroupInvites(String faxNo,String start, String user_type);
}
