/*
 * Declares the office-service calls for backups, modules, functions, ads, links, languages,
 * defaults and mail binding. Each method returns its result directly, and an implementation gets
 * the ResultListener it reports through from the inherited setListener.
 */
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
 * A CallbackSource for the OA (office) service. Most lookups key on a user or account id.
 */
public interface AccountInfoApi extends CallbackSource {
	public String getOaBackupId(String accountId);
	public String getOaSummary(String backupId);
	/**
	 * removeOaFunction and addOaFunction both key on accountId and publicAccount; the add form
	 * also takes the image url, name and action url.
	 */
	public boolean removeOaFunction(String accountId, String publicAccount);
	public List<Module> listOaModules(String userId, String country, String area, String background, String updateTime);
	public List<MenuItemInfo> listOaFunctions(String moduleId, String userId);
	public boolean addOaFunction(String accountId, String publicAccount, String imageUrl,String name, String actionUrl);
	public List<ContactInfo> listOaAds(String userId, String since);
	public List<AuthorLink> listOaLinks(String tabTag);
	/**
	 * Takes a MenuItemInfo list, the type that listOaFunctions returns.
	 */
	public boolean saveOaFunctions(String userId,String moduleId,List<MenuItemInfo> funcs);
	public List<LanguageEntry> listOaLanguages(String since);
	public boolean saveOaBackup(String accountId,String value);
	public CodeLabelInfo getOaDefault();
	/**
	 * Unlike the other calls this returns an ActionListener, and it is keyed by tabTag as
	 * listOaLinks is.
	 */
	public ActionListener bindOaMail(String tabTag, String email);
}
