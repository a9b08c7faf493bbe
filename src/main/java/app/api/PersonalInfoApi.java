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
 * A CallbackSource for personal info. Several methods key on userId or mainUserId.
 */
public interface PersonalInfoApi extends CallbackSource {
	public String getPersonalField(String userId, String isFreeFlow, String userRole);
	/**
	 * Returns the VCardInfo wrapped in a BoundedHolder rather than bare.
	 */
	public BoundedHolder<VCardInfo> loadVCardInfo(String userId,String loadingContent, String friendNameOrPhone);
	public ContactCard getPersonalConfig();
	public int countPersonalEntries(String mainUserId, String encryptedContent, String from);
	public boolean updatePersonalStatus(String emailGroupId, String remark, int dateList, String from, String activity);
	/**
	 * The field is chosen by a type nested in SettingsPersonalInfoActivity, so this interface
	 * depends on that class.
	 */
	public boolean updatePersonalInfo(String userId,SettingsPersonalInfoActivity.ProfileField signanyQueen, String value);
	public CategoryInfo findPersonalEntry(String mainUserId, String  sortType);
	public boolean updateContactFields(String sysno,String device, String account, List<String> username);
	public boolean deletePersonalEntry(String userId, String noticeOfId,String callMsgId);
	/**
	 * pageSize is passed as a String here, not an int.
	 */
	public List<ConferenceInfo2> listPersonalEntries(String groupId, String username,String pageSize); 
	public String savePersonalEntry( String sortType,ConferenceInfo2 noticeCreate,String groupId);
	public List<ListItemConfig> listPersonalGroups(String sortType);
}
