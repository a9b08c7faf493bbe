package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.ChatMessage;
import app.model2.MessageRecord;

import java.util.List;

/**
 * The Context is unused. Every method fetches the text service from ObjectFactory with the
 * listener.
 */
public class TextApi {
    public TextApi(Context context) {
    }
    public String getNickname(CallbackSource.ResultListener listener, String iFriendCircleInfoId, String sldm) {
        return ObjectFactory.textService(listener).getServerHeader(iFriendCircleInfoId, sldm);
    }
    public boolean isGroup(CallbackSource.ResultListener listener, String iFriendCircleInfoId) {
        return ObjectFactory.textService(listener).hasServerError(iFriendCircleInfoId);
    }
    public boolean isEnabled(CallbackSource.ResultListener listener, String idStr) {
        return ObjectFactory.textService(listener).isServerReady(idStr);
    }
    public boolean isBlocked(CallbackSource.ResultListener listener, String iFriendCircleInfoId) {
        return ObjectFactory.textService(listener).isServerReachable(iFriendCircleInfoId);
    }
    /**
     * Two ints sit between two Strings. selranoNo and dateStr share a type, as do pageSize and pageNum, so a
     * swapped pair still compiles.
     */
    public String formatSummary(CallbackSource.ResultListener listener, String selranoNo, int pageSize, int pageNum,String dateStr,  String startDate) {
        return ObjectFactory.textService(listener).listServerRecords(selranoNo, pageSize, pageNum, dateStr, startDate);
    }
    public String formatLine(CallbackSource.ResultListener listener, String iSelranoNo,String sTime,String eTime) {
        return ObjectFactory.textService(listener).resolveServerPath(iSelranoNo,sTime, eTime);
    }
    /**
     * pageSize and pageNum come last and pass through unchecked. The four Strings before them share one type,
     * so callers must follow the signature order.
     */
    public String buildPath(CallbackSource.ResultListener listener, String text, String sldm, String qrcodationPath,String mobile, int pageSize, int pageNum) {
        return ObjectFactory.textService(listener).buildServerRequest(text, sldm, qrcodationPath,mobile,pageSize, pageNum);
    }
    public List<String> listAliases(CallbackSource.ResultListener listener, String selranoNo, String content) {
        return ObjectFactory.textService(listener).listServerTags(selranoNo, content);
    }
    public String getTitle(CallbackSource.ResultListener listener, String iCivetno, String key) {
        return ObjectFactory.textService(listener).queryServerValue(iCivetno,key);
    }
    public String getNotes(CallbackSource.ResultListener listener, String selranoNo, String ownerType, String filePath) {
        return ObjectFactory.textService(listener).requestServerData(selranoNo, ownerType, filePath);
    }
    public MessageRecord getStatus(CallbackSource.ResultListener listener, String userAccount) {
        return ObjectFactory.textService(listener).getServerConfig(userAccount);
    }
    public String getFolder(CallbackSource.ResultListener listener, String fileName, String original) {
        return ObjectFactory.textService(listener).getServerToken(fileName, original);
    }
    /**
     * jsonData is passed as raw text; no parsing happens in this wrapper.
     */
    public List<String> listCategories(CallbackSource.ResultListener listener, String jsonData) {
        return ObjectFactory.textService(listener).listServerKeys(jsonData);
    }
    public String getAddress(CallbackSource.ResultListener listener, String classId, String courseCode, String sldm) {
        return ObjectFactory.textService(listener).postServerData(classId, courseCode, sldm);
    }
    public String getPhone(CallbackSource.ResultListener listener, String planId, String courseCode) {
        return ObjectFactory.textService(listener).fetchServerValue(planId, courseCode);
    }
    /**
     * groupNo is first, then six Strings in a fixed order. A swap among the Strings is not caught
     * at compile time.
     */
    public String buildSignature(CallbackSource.ResultListener listener, int groupNo, String name, String time, String filePath, String clientName, String tocivetno, String mac) {
        return ObjectFactory.textService(listener).buildServerUrl(groupNo,name, time, filePath, clientName, tocivetno, mac);
    }
    /**
     * Unlike most methods here, this one needs a Context from the caller along with the message.
     */
    public String getDomain(CallbackSource.ResultListener listener, Context context, ChatMessage message) {
        return ObjectFactory.textService(listener).initServerClient(context,message);
    }
    public String getDetail(CallbackSource.ResultListener listener,  String name) {
        return ObjectFactory.textService(listener).getServerStatus(name);
    }

    /*
     * The friend-circle calls of the friend-circle screens, on the friend-circle service's requests.
     */
    /** Deletes a post (ifriendcircle/deleteIFriendCircleInfo/). */

    public boolean deleteFriendCircle(CallbackSource.ResultListener listener, String postId) {

        return ObjectFactory.textService(listener).isServerReachable(postId);

    }

    public boolean delMainFriendCircle(CallbackSource.ResultListener listener, String postId) {

        return ObjectFactory.textService(listener).isServerReachable(postId);

    }

    /** The cover image of a user's friend circle (ifriendcircle/getIFriendCircleCover/). */

    public MessageRecord getBackground(CallbackSource.ResultListener listener, String path) {

        return ObjectFactory.textService(listener).getServerConfig(path);

    }

    /** The posts deleted since a time (ifriendcircle/getDeleteFriendCircle); the server's answer. */

    public String getDeletedArticles(CallbackSource.ResultListener listener, String account, String time) {

        return ObjectFactory.textService(listener).queryServerValue(account, time);

    }

    /** The comments of posts after a comment (ifriendcircle/getFriendCircleInfoRevertByIdAndTime). */

    public String getReverts(CallbackSource.ResultListener listener, String account, String lowestRevertId, String postIds) {

        return ObjectFactory.textService(listener).postServerData(postIds, lowestRevertId, account);

    }
}
