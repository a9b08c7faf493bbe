package app.api;

import java.util.List;

import app.model2.AuthorLink;
import app.model2.CodeLabelInfo;
import app.model2.ContactInfo;
import app.model2.LanguageEntry;
import app.model2.MenuItemInfo;
import app.model2.Module;
import app.model2.ActionListener;

/**
 * A CallbackSource for account data. Most lookups key on a user or account id.
 */
public interface AccountInfoApi extends CallbackSource {
	public String getPhoneNumber(String mEntityUid);
	public String getEmailDomain(String filePath);
	public boolean isAccountVerified(String userId, String encryptedContent);
	/**
	 * Five String parameters in a fixed order.
	 */
	public List<Module> listAccountTags(String userId, String encryptedContent, String currStage, String MainCommand, String UCharno);
	public List<MenuItemInfo> listAccountFields(String mainActivity, String sortType);
	/**
	 * Five String parameters in a fixed order.
	 */
	public boolean verifyAccountField(String mVersion, String mNewTitle, String mmOldKey,String mNewKey, String signContent);
	public List<ContactInfo> listAccountBadges(String mainActivity, String sortType);
	public List<AuthorLink> listAccountAliases(String myAccountId);
	/**
	 * Takes a MenuItemInfo list, the type that listAccountFields returns.
	 */
	public boolean updateAccountFields(String userNa,String that,List<MenuItemInfo> passconfigInfoList);
	public List<LanguageEntry> listAccountDevices(String user_id);
	public boolean isAccountLinked(String megParam,String search);
	public CodeLabelInfo getAccountSession();
	public ActionListener findAccountDevice(String user_id, String user_password);
}
