package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.ChatMessage;
import app.model2.MessageRecord;

import java.util.List;

/**
 * The Context is unused. Every method fetches the friend-circle service from ObjectFactory with the
 * listener.
 */
public class TextApi {
    public TextApi(Context context) {
    }
    public String getFriendCircleInfoRevertById(CallbackSource.ResultListener listener, String iFriendCircleInfoId, String selranoNo) {
        return ObjectFactory.friendCircleService(listener).getFriendCircleInfoRevertById(iFriendCircleInfoId, selranoNo);
    }
    public boolean changePrivateToPublic(CallbackSource.ResultListener listener, String iFriendCircleInfoId) {
        return ObjectFactory.friendCircleService(listener).changePrivateToPublic(iFriendCircleInfoId);
    }
    public boolean deleteRevert(CallbackSource.ResultListener listener, String idStr) {
        return ObjectFactory.friendCircleService(listener).deleteRevert(idStr);
    }
    public boolean deleteFriendCircleInfo(CallbackSource.ResultListener listener, String iFriendCircleInfoId) {
        return ObjectFactory.friendCircleService(listener).deleteFriendCircleInfo(iFriendCircleInfoId);
    }
    /**
     * Two ints sit between two Strings. selranoNo and dateStr share a type, as do pageSize and pageNum, so a
     * swapped pair still compiles.
     */
    public String getAgoFriendCircleInfo(CallbackSource.ResultListener listener, String selranoNo, int pageSize, int pageNum,String dateStr,  String startDate) {
        return ObjectFactory.friendCircleService(listener).getAgoFriendCircleInfo(selranoNo, pageSize, pageNum, dateStr, startDate);
    }
    public String getAgoFriendCircleInfoRevert(CallbackSource.ResultListener listener, String iSelranoNo,String sTime,String eTime) {
        return ObjectFactory.friendCircleService(listener).getAgoFriendCircleInfoRevert(iSelranoNo,sTime, eTime);
    }
    /**
     * pageSize and pageNum come last and pass through unchecked. The four Strings before them share one type,
     * so callers must follow the signature order.
     */
    public String getAgoFriendCircleInfoBySelf(CallbackSource.ResultListener listener, String selranoNo, String userClientId, String startDateStr,String endDateStr, int pageSize, int pageNum) {
        return ObjectFactory.friendCircleService(listener).getAgoFriendCircleInfoBySelf(selranoNo, userClientId, startDateStr,endDateStr,pageSize, pageNum);
    }
    public List<String> getCoverPraise(CallbackSource.ResultListener listener, String selranoNo, String coverName) {
        return ObjectFactory.friendCircleService(listener).getCoverPraise(selranoNo, coverName);
    }
    public String getDeleteFriendCircle(CallbackSource.ResultListener listener, String iCivetno, String dateStr) {
        return ObjectFactory.friendCircleService(listener).getDeleteFriendCircle(iCivetno,dateStr);
    }
    public String getDeletePersonalFriendCircleInfoByTime(CallbackSource.ResultListener listener, String selranoNo, String userClientId, String dateStr) {
        return ObjectFactory.friendCircleService(listener).getDeletePersonalFriendCircleInfoByTime(selranoNo, userClientId, dateStr);
    }
    public MessageRecord getFriendCircleCover(CallbackSource.ResultListener listener, String iFriendCircleInfoId) {
        return ObjectFactory.friendCircleService(listener).getFriendCircleCover(iFriendCircleInfoId);
    }
    public String changeFriendCircleCover(CallbackSource.ResultListener listener, String imgName, String civetno) {
        return ObjectFactory.friendCircleService(listener).changeFriendCircleCover(imgName, civetno);
    }
    /**
     * dateStr is passed as raw text; no parsing happens in this wrapper.
     */
    public List<String> getPhotoGallery(CallbackSource.ResultListener listener, String dateStr) {
        return ObjectFactory.friendCircleService(listener).getPhotoGallery(dateStr);
    }
    public String getFriendCircleInfoRevertByIdAndTime(CallbackSource.ResultListener listener, String iFriendCircleInfoId, String lowestIFriendCircleReverId, String selranoNo) {
        return ObjectFactory.friendCircleService(listener).getFriendCircleInfoRevertByIdAndTime(iFriendCircleInfoId, lowestIFriendCircleReverId, selranoNo);
    }
    public String postBackgroundImage(CallbackSource.ResultListener listener, String path, String selranoNo) {
        return ObjectFactory.friendCircleService(listener).postBackgroundImage(path, selranoNo);
    }
    /**
     * type is first, then six Strings in a fixed order. A swap among the Strings is not caught
     * at compile time.
     */
    public String sendRevert(CallbackSource.ResultListener listener, int type, String content, String civetno, String place, String iFriendCircleInfoId, String tocivetno, String clientId) {
        return ObjectFactory.friendCircleService(listener).sendRevert(type,content, civetno, place, iFriendCircleInfoId, tocivetno, clientId);
    }
    /**
     * Unlike most methods here, this one needs a Context from the caller along with the message.
     */
    public String uploadFriendCircle(CallbackSource.ResultListener listener, Context context, ChatMessage message) {
        return ObjectFactory.friendCircleService(listener).uploadFriendCircle(context,message);
    }
    public String sendCoverPraise(CallbackSource.ResultListener listener,  String iFriendCircleInfoId) {
        return ObjectFactory.friendCircleService(listener).sendCoverPraise(iFriendCircleInfoId);
    }

    /*
     * The friend-circle calls of the friend-circle screens, on the friend-circle service's requests.
     */
    /** Deletes a post (ifriendcircle/deleteIFriendCircleInfo/). */

    public boolean deleteFriendCircle(CallbackSource.ResultListener listener, String postId) {

        return ObjectFactory.friendCircleService(listener).deleteFriendCircleInfo(postId);

    }

    public boolean delMainFriendCircle(CallbackSource.ResultListener listener, String postId) {

        return ObjectFactory.friendCircleService(listener).deleteFriendCircleInfo(postId);

    }

    /** The cover image of a user's friend circle (ifriendcircle/getIFriendCircleCover/). */

    public MessageRecord getBackground(CallbackSource.ResultListener listener, String path) {

        return ObjectFactory.friendCircleService(listener).getFriendCircleCover(path);

    }

    /** The posts deleted since a time (ifriendcircle/getDeleteFriendCircle); the server's answer. */

    public String getDeletedArticles(CallbackSource.ResultListener listener, String account, String time) {

        return ObjectFactory.friendCircleService(listener).getDeleteFriendCircle(account, time);

    }

    /** The comments of posts after a comment (ifriendcircle/getFriendCircleInfoRevertByIdAndTime). */

    public String getReverts(CallbackSource.ResultListener listener, String account, String lowestRevertId, String postIds) {

        return ObjectFactory.friendCircleService(listener).getFriendCircleInfoRevertByIdAndTime(postIds, lowestRevertId, account);

    }
}
