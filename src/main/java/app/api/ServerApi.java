package app.api;

import android.content.Context;

import java.util.List;

import app.model2.ChatMessage;
import app.model2.MessageRecord;

/**
 * A CallbackSource. Most methods return raw Strings for the caller to parse.
 */
public interface ServerApi extends CallbackSource {
	public String getServerHeader(String iFriendCircleInfoId, String selranoNo);
	public String fetchServerValue(String path, String selranoNo);
	public List<String> listServerTags(String selranoNo, String coverName);
	public String queryServerValue(String iCivetno, String dateStr);
	public boolean isServerReachable(String iFriendCircleInfoId);
	public boolean isServerReady(String idStr);
	public String resolveServerPath( String iSelranoNo, String sTime,String eTime);
	/**
	 * One int followed by six Strings. The String order must match the declaration.
	 */
	public String buildServerUrl(int type, String content, String civetno,String place, String iFriendCircleInfoId, String tocivetno, String clientId );
	public String listServerRecords(String iSelranoNo,int pageSize,int pageNum,String dateStr, String startdate);
	public String getServerStatus(String iFriendCircleInfoId);
	public String getServerToken(String imgName,String civetno);
	public String postServerData(String iFriendCircleInfoId, String lowestIFriendCircleReverId, String selranoNo);
	public MessageRecord getServerConfig(String iFriendCircleInfoId);
	/**
	 * The last two arguments are pageSize then pageNum.
	 */
	public String buildServerRequest( String selranoNo,String userClientId,String startDateStr,String endDateStr, int pageSize,  int pageNum   );
	public boolean hasServerError(String iFriendCircleInfoId);
	/**
	 * Needs an Android Context in addition to the ChatMessage.
	 */
	public String initServerClient(Context context, ChatMessage chatMessage);
	public List<String> listServerKeys(String dateStr);
	public String requestServerData(String selranoNo, String userClientId, String dateStr);
}
