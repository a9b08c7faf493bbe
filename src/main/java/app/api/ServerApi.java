/*
 * Declares friend-circle calls: posting, deleting and privacy changes, replies (reverts), cover
 * image and praise, photo gallery and paged history. Most return the reply as a raw String; a few
 * return boolean, a String list or a MessageRecord. uploadFriendCircle needs an Android Context.
 */
package app.api;

import android.content.Context;

import java.util.List;

import app.model2.ChatMessage;
import app.model2.MessageRecord;

public interface ServerApi extends CallbackSource {
	public String getFriendCircleInfoRevertById(String iFriendCircleInfoId, String selranoNo);
	public String postBackgroundImage(String path, String selranoNo);
	public List<String> getCoverPraise(String selranoNo, String coverName);
	public String getDeleteFriendCircle(String iCivetno, String dateStr);
	public boolean deleteFriendCircleInfo(String iFriendCircleInfoId);
	public boolean deleteRevert(String idStr);
	public String getAgoFriendCircleInfoRevert( String iSelranoNo, String sTime,String eTime);
	public String sendRevert(int type, String content, String civetno,String place, String iFriendCircleInfoId, String tocivetno, String clientId );
	/**
	 * Here pageSize precedes pageNum, and both sit between the owner and the two date Strings.
	 */
	public String getAgoFriendCircleInfo(String iSelranoNo,int pageSize,int pageNum,String dateStr, String startdate);
	public String sendCoverPraise(String iFriendCircleInfoId);
	public String changeFriendCircleCover(String imgName,String civetno);
	/**
	 * Takes the same id and selranoNo as getFriendCircleInfoRevertById, plus
	 * lowestIFriendCircleReverId.
	 */
	public String getFriendCircleInfoRevertByIdAndTime(String iFriendCircleInfoId, String lowestIFriendCircleReverId, String selranoNo);
	public MessageRecord getFriendCircleCover(String iFriendCircleInfoId);
	/**
	 * The last two arguments are pageSize then pageNum.
	 */
	public String getAgoFriendCircleInfoBySelf( String selranoNo,String userClientId,String startDateStr,String endDateStr, int pageSize,  int pageNum   );
	public boolean changePrivateToPublic(String iFriendCircleInfoId);
	public String uploadFriendCircle(Context context, ChatMessage chatMessage);
	public List<String> getPhotoGallery(String dateStr);
	public String getDeletePersonalFriendCircleInfoByTime(String selranoNo, String userClientId, String dateStr);
}
