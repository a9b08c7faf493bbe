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
	public String getPersonalField(String address, String userName, String messageContent);
	/**
	 * Returns the VCardInfo wrapped in a BoundedHolder rather than bare.
	 */
	public BoundedHolder<VCardInfo> loadVCardInfo(String who,String lastTime, String ver);
	public ContactCard getPersonalConfig();
	public int countPersonalEntries(String targetType, String targetId, String sourceNo);
	public boolean updatePersonalStatus(String userNo, String conferenceId, int status, String publicSrv, String notify);
	/**
	 * The field is chosen by a type nested in SettingsPersonalInfoActivity, so this interface
	 * depends on that class.
	 */
	public boolean updatePersonalInfo(String from,SettingsPersonalInfoActivity.ProfileField field, String value);
	public CategoryInfo findPersonalEntry(String sourceNo, String  updateTime);
	public boolean updateContactFields(String id,String orgId, String content, List<String> jids);
	public boolean deletePersonalEntry(String imagePath, String messageTo,String messageFrom);
	/**
	 * pageSize is passed as a String here, not an int.
	 */
	public List<ConferenceInfo2> listPersonalEntries(String lastId, String lastVer,String lastTime); 
	public String savePersonalEntry( String sourceNo,ConferenceInfo2 target,String action);
	public List<ListItemConfig> listPersonalGroups(String version);
}
