package app.api;

import java.util.List;

import app.model2.SubscribeMainBean;
import menu.PublicSrvMenu;

/**
 * A CallbackSource for public-account lookups. Several methods return PublicSrvMenu or SubscribeMainBean
 * lists.
 */
public interface GroupApi extends CallbackSource {
	public SubscribeMainBean getPublicSrvInfo(String publicSrv, String subscriber,String lastModifyTime);
	public int setAcceptMsg(String subscriber,String publicSrv,int actionType);
	/**
	 * Takes the same subscriber, publicSrv and actionType as setAcceptMsg, plus a sourceFrom string.
	 */
	public List<PublicSrvMenu> subscribe(String subscriber,String publicSrv,int actionType,String sourceFrom);
	public List<SubscribeMainBean> searchGroups(String subscriber, String publicSrv,int pageSize,int pageNum,String organ_status);
	public List<SubscribeMainBean> getPublicSrvByCatalog(String subscriber, int sortId,int pageSize,int pageNum);
	public List<PublicSrvMenu> listGroupInvites(String lastModifyTime,String publicSrv, String subscriber);
}
