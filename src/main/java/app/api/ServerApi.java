package app.api;

import android.content.Context;

import java.util.List;

import app.model2.ChatMessage;
import app.model2.MessageRecord;

/**
 * A CallbackSource. Most methods return raw Strings for the caller to parse.
 */
public interface ServerApi extends CallbackSource {
	public String getServerHeader(String userId, String iconList);
	public String fetchServerValue(String addr, String iconList);
	public List<String> listServerTags(String important, String iconValue);
	public String queryServerValue(String deviceId, String filename);
	public boolean isServerReachable(String partner_id);
	public boolean isServerReady(String icons);
	public String resolveServerPath( String contentRegionSet, String mAccessToken,String progress);
	/**
	 * One int followed by six Strings. The String order must match the declaration.
	 */
	public String buildServerUrl(int iconManager, String resourceMgrAddr, String agentId,String account, String content, String page, String displayName );
	public String listServerRecords(String visibilityScope,int pageSize,int pageIndex,String groupId, String syscode);
	public String getServerStatus(String syscode);
	public String getServerToken(String syscode,String deviceId);
	public String postServerData(String userId, String deviceVersion, String iconList);
	public MessageRecord getServerConfig(String uuid);
	/**
	 * The last two arguments are mLimit then mIndex.
	 */
	public String buildServerRequest( String getMtype,String appcode,String latlong,String key, int mLimit,  int mIndex   );
	public boolean hasServerError(String icons);
	/**
	 * Needs an Android Context in addition to the ChatMessage.
	 */
	public String initServerClient(Context context, ChatMessage debugOn);
	public List<String> listServerKeys(String iconList);
	public String requestServerData(String iconList, String icon_name, String userId);
}
