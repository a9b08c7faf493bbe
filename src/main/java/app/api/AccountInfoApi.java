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
	public String getPhoneNumber(String accountId);
	public String getEmailDomain(String accountId);
	public boolean isAccountVerified(String accountId, String publicAccount);
	/**
	 * Five String parameters in a fixed order.
	 */
	public List<Module> listAccountTags(String userId, String country, String area, String background, String updateTime);
	public List<MenuItemInfo> listAccountFields(String moduleId, String userId);
	/**
	 * Five String parameters in a fixed order.
	 */
	public boolean verifyAccountField(String accountId, String publicAccount, String imageUrl,String name, String actionUrl);
	public List<ContactInfo> listAccountBadges(String userId, String since);
	public List<AuthorLink> listAccountAliases(String tabTag);
	/**
	 * Takes a MenuItemInfo list, the type that listAccountFields returns.
	 */
	public boolean updateAccountFields(String userId,String moduleId,List<MenuItemInfo> funcs);
	public List<LanguageEntry> listAccountDevices(String since);
	public boolean isAccountLinked(String accountId,String value);
	public CodeLabelInfo getAccountSession();
	public ActionListener findAccountDevice(String tabTag, String email);
}
