/*
 * Declares calls for profile and vCard data, messages (reply, recall, screenshot, broadcast),
 * conference lists and updates, the launcher image and chat backgrounds. Results come back
 * directly; implementations get a ResultListener through the inherited setListener.
 */
package app.api;

import java.util.List;

import app.model2.BoundedHolder;
import app.model2.CategoryInfo;
import app.model2.ConferenceInfo2;
import app.model2.ContactCard;
import app.model2.ListItemConfig;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;

/**
 * A CallbackSource for personal info.
 */
public interface PersonalInfoApi extends CallbackSource {
	public String sendReplyMsg(String address, String userName, String messageContent);
	public BoundedHolder<VCardInfo> loadVCardInfo(String who,String lastTime, String ver);
	public ContactCard getLauncherImg();
	public int sendRecallMsg(String messageId, String roomId, String userno);
	public boolean updateConferenceStatus(String userNo, String conferenceId, int status, String publicSrv, String notify);
	/**
	 * The field argument is a nested type of SettingsPersonalInfoActivity, so this interface
	 * depends on that UI class.
	 */
	public boolean updatePersonalInfo(String from,SettingsPersonalInfoActivity.ProfileField field, String value);
	public CategoryInfo getAllFrameworkFriendWithTime(String sourceNo, String  updateTime);
	public boolean sendBroadcastToOrgLevel(String id,String orgId, String content, List<String> jids);
	public boolean sendScreenShotMsg(String imagePath, String messageTo,String messageFrom);
	public List<ConferenceInfo2> getConferenceListByTime(String lastId, String lastVer,String lastTime); 
	/**
	 * Takes a ConferenceInfo2, the element type getConferenceListByTime returns, plus an action
	 * String.
	 */
	public String updateConference( String sourceNo,ConferenceInfo2 target,String action);
	public List<ListItemConfig> getChatBgImgByTime(String version);
}
