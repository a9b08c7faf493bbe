/*
 * A broad set of chat and profile requests goes through ObjectFactory's vcard service: group chat
 * lists and status, organisation data, chat backgrounds, vcards, recall, reply and screenshot
 * messages, launcher posters and profile edits. Most methods return the service's answer
 * unchanged. getLauncherImg copies a ContactCard into a PosterInfo, and getOrgInfo narrows a
 * CategoryInfo to an OrganizationInfo. Several later methods are alternate names for the same
 * request.
 */
package api.bridge;

import model.PosterInfo;
import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.BoundedHolder;
import app.model2.CategoryInfo;
import app.model2.ContactCard;
import app.model2.ConferenceInfo2;
import app.model2.ListItemConfig;

import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;

import java.util.List;

import model.OrganizationInfo;

public class VCardApi {
    public VCardApi(Context context) {
    }
    public List<ConferenceInfo2> getConferenceListByTime(CallbackSource.ResultListener listener, String lastId, String lastVer, String lastTime) {
        // The three Strings are forwarded in order: lastId, lastVer, lastTime.
        return ObjectFactory.vcardService(listener).getConferenceListByTime(lastId, lastVer, lastTime);
    }
    public CategoryInfo getAllFrameworkFriendWithTime(CallbackSource.ResultListener listener, String sourceNo, String updateTime) {
        return ObjectFactory.vcardService(listener).getAllFrameworkFriendWithTime(sourceNo, updateTime);
    }
    public List<ListItemConfig> getChatBgImgByTime(CallbackSource.ResultListener listener, String version) {
        return ObjectFactory.vcardService(listener).getChatBgImgByTime(version);
    }
    public BoundedHolder<VCardInfo> getVCard(CallbackSource.ResultListener listener, String who, String lastTime, String isGroup) {
        // The service method is loadVCardInfo. isGroup is a String here, not a boolean.
        return ObjectFactory.vcardService(listener).loadVCardInfo(who, lastTime, isGroup);
    }
    /**
     * status sits between conferenceId and publicSrv, matching the service order. The Strings around it share one
     * type, so swaps still compile.
     */
    public boolean updateConferenceStatus(CallbackSource.ResultListener listener, String userNo, String conferenceId, int status, String publicSrv, String notify) {
        return ObjectFactory.vcardService(listener).updateConferenceStatus(userNo, conferenceId, status,publicSrv, notify);
    }
    /**
     * messageId is passed straight through with no checking in this wrapper.
     */
    public int sendRecallMsg(CallbackSource.ResultListener listener, String messageId, String roomId, String userno) {
        return ObjectFactory.vcardService(listener).sendRecallMsg(messageId, roomId, userno);
    }
    public String updateConference(CallbackSource.ResultListener listener, String sourceNo, ConferenceInfo2 target, String action) {
        // The ConferenceInfo2 is passed by reference. updateContactSave makes this same call.
        return ObjectFactory.vcardService(listener).updateConference(sourceNo, target, action);
    }
    public boolean sendBroadcastToOrgLevel(CallbackSource.ResultListener listener, String id, String orgId, String content, List<String> list) {
        // The recipient list goes in last, by reference.
        return ObjectFactory.vcardService(listener).sendBroadcastToOrgLevel(id, orgId, content, list);
    }
    public String sendReplyMsg(CallbackSource.ResultListener listener, String address, String userName, String messageContent) {
        return ObjectFactory.vcardService(listener).sendReplyMsg(address, userName, messageContent);
    }
    public boolean sendScreenShotMsg(CallbackSource.ResultListener listener, String imagePath, String messageTo, String messageFrom) {
        return ObjectFactory.vcardService(listener).sendScreenShotMsg(imagePath, messageTo, messageFrom);
    }
    /** The splash poster settings (client/getLauncherImg; ContactCard carries them, see SelranoServerApi.getLauncherImg). */
    public PosterInfo getLauncherImg(CallbackSource.ResultListener listener) {
        // A null card short-circuits to a null poster, so no empty PosterInfo is returned.
        ContactCard card = ObjectFactory.vcardService(listener).getLauncherImg();
        if (card == null) {
            return null;
        }
        // Each poster field comes from a differently named card field: zip to url, city to
        // startTime, phone to endTime, email to comment, street to times, name to actionUri.
        PosterInfo poster = new PosterInfo();
        poster.setUrl(card.getZip());
        poster.setStartTime(card.getCity());
        poster.setEndTime(card.getPhone());
        poster.setComment(card.getEmail());
        poster.setTimes(card.getStreet());
        poster.setActionUri(card.getName());
        return poster;
    }
    public boolean updateProfile(CallbackSource.ResultListener listener, String typeName, SettingsPersonalInfoActivity.ProfileField type, String value) {
        // The ProfileField type comes from the settings screen and is forwarded between typeName
        // and value.
        return ObjectFactory.vcardService(listener).updatePersonalInfo(typeName, type, value);
    }

    /*
     * The names the chat service and screens use, on the personal-info service's requests.
     */
    /** Sends the screenshot notice for an uploaded screenshot (message/sendScreenShotMsg). */

    public boolean uploadScreenshot(CallbackSource.ResultListener listener, String imagePath, String messageTo, String messageFrom) {

        // uploadScreenshot and resendScreenshot both make exactly the sendScreenShotMsg request.
        return ObjectFactory.vcardService(listener).sendScreenShotMsg(imagePath, messageTo, messageFrom);

    }

    public boolean resendScreenshot(CallbackSource.ResultListener listener, String imagePath, String messageTo, String messageFrom) {

        return ObjectFactory.vcardService(listener).sendScreenShotMsg(imagePath, messageTo, messageFrom);

    }

    /** The chat backgrounds changed since a time (media/getChatBgImgByTime/). */

    public List<ListItemConfig> getDesignBackgrounds(CallbackSource.ResultListener listener, String lastUpdateTime) {

        // The last update time takes the version slot of getChatBgImgByTime.
        return ObjectFactory.vcardService(listener).getChatBgImgByTime(lastUpdateTime);

    }

    /** The account's organisation tree changed since a time (account/getAllFrameworkFriendWithTime/). */

    public OrganizationInfo getOrgInfo(CallbackSource.ResultListener listener, String account, String updateTime) {

        CategoryInfo info = ObjectFactory.vcardService(listener).getAllFrameworkFriendWithTime(account, updateTime);

        // A null, or any CategoryInfo that is not an OrganizationInfo, yields null.
        return info instanceof OrganizationInfo ? (OrganizationInfo) info : null;

    }

    /** Sends a read reply for a message to its readers (sendReplyMsg/); the server's answer. */

    public String sendReadReply(CallbackSource.ResultListener listener, String address, String userName, String messageContent) {

        // Same request as sendReplyMsg.
        return ObjectFactory.vcardService(listener).sendReplyMsg(address, userName, messageContent);

    }

    /** Saves or removes a group chat in the account's list (chat/updateConference/). */

    public String updateContactSave(CallbackSource.ResultListener listener, String account, ConferenceInfo2 conference, String action) {

        return ObjectFactory.vcardService(listener).updateConference(account, conference, action);

    }
}
