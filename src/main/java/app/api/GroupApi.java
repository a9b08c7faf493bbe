package app.api;

import java.util.List;

import app.model2.SubscribeMainBean;
import menu.PublicSrvMenu;

/**
 * A CallbackSource for group lookups. Several methods return PublicSrvMenu or SubscribeMainBean
 * lists.
 */
public interface GroupApi extends CallbackSource {
	public SubscribeMainBean findGroup(String publicSrv, String subscriber,String lastModifyTime);
	public int countGroupMembers(String subscriber,String publicSrv,int actionType);
	/**
	 * Takes the same subscriber, publicSrv and actionType as countGroupMembers, plus a sourceFrom string.
	 */
	public List<PublicSrvMenu> listGroupMembers(String subscriber,String publicSrv,int actionType,String sourceFrom);
	public List<SubscribeMainBean> searchGroups(String subscriber, String publicSrv,int pageSize,int pageNum,String organ_status);
	public List<SubscribeMainBean> listGroups(String subscriber, int sortId,int pageSize,int pageNum);
	public List<PublicSrvMenu> listGroupInvites(String lastModifyTime,String publicSrv, String subscriber);
}
