/*
 * Office-module requests go through ObjectFactory's OA service: backups (id, save, summary),
 * module and function lists and their edits, ads, languages, links and mail binding. Each method
 * makes one service call with the caller's listener and returns the answer unchanged, so call
 * order and state live in the service and its callers.
 */
package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.ActionListener;
import app.model2.AuthorLink;
import app.model2.CodeLabelInfo;
import app.model2.ContactInfo;
import app.model2.LanguageEntry;
import app.model2.MenuItemInfo;
import app.model2.Module;

import java.util.List;

/**
 * The Context is accepted but not stored. Each method fetches the OA service from
 * ObjectFactory on every call.
 */
public class ProfileApi {
    public ProfileApi(Context context) {
    }

    public String getOaBackupId(CallbackSource.ResultListener listener, String accountId) {
        // The backup id is returned as the service's String, and nothing is cached here.
        return ObjectFactory.oaService(listener).getOaBackupId(accountId);
    }
    public boolean removeOaFunction(CallbackSource.ResultListener listener, String accountId, String publicAccount) {
        // Takes accountId and publicAccount in the same order as the first two arguments of
        // addOaFunction.
        return ObjectFactory.oaService(listener).removeOaFunction(accountId,publicAccount);
    }
    public List<ContactInfo> listOaAds(CallbackSource.ResultListener listener, String userId, String since) {
        // userId comes before since.
        return ObjectFactory.oaService(listener).listOaAds(userId,since);
    }
    public CodeLabelInfo getOaDefault(CallbackSource.ResultListener listener) {
        // This is the only OA request here with no arguments besides the listener.
        return ObjectFactory.oaService(listener).getOaDefault();
    }
    public List<Module> listOaModules(CallbackSource.ResultListener listener, String userId, String country,String  area,String  background,String  updateTime) {
        // The five Strings share a type and keep this order: userId, country, area, background,
        // updateTime.
        return ObjectFactory.oaService(listener).listOaModules(userId,country,area,background,updateTime);
    }
    public List<LanguageEntry> listOaLanguages(CallbackSource.ResultListener listener, String since) {
        return ObjectFactory.oaService(listener).listOaLanguages(since);
    }
    public List<MenuItemInfo> listOaFunctions(CallbackSource.ResultListener listener, String moduleId, String userId) {
        // Here moduleId comes first, while saveOaFunctions takes userId first. The two orders
        // differ.
        return ObjectFactory.oaService(listener).listOaFunctions(moduleId,userId);
    }
    public List<AuthorLink> listOaLinks(CallbackSource.ResultListener listener, String tabTag) {
        return ObjectFactory.oaService(listener).listOaLinks(tabTag);
    }
    public ActionListener bindOaMail(CallbackSource.ResultListener listener, String tabTag, String email) {
        // tabTag comes before email. The service's ActionListener answer is returned as is.
        return ObjectFactory.oaService(listener).bindOaMail(tabTag,email);
    }
    public String getOaSummary(CallbackSource.ResultListener listener, String backupId) {
        // Takes a backup id, whereas getOaBackupId and saveOaBackup take an account id.
        return ObjectFactory.oaService(listener).getOaSummary(backupId);
    }
    /**
     * The five strings are forwarded as given; no check happens in this wrapper.
     */
    public boolean addOaFunction(CallbackSource.ResultListener listener, String accountId, String publicAccount,String  imageUrl,String name,String  actionUrl) {
        return ObjectFactory.oaService(listener).addOaFunction(accountId,publicAccount,imageUrl,name,actionUrl);
    }
    public boolean saveOaBackup(CallbackSource.ResultListener listener, String accountId, String value) {
        // The value String is forwarded as given.
        return ObjectFactory.oaService(listener).saveOaBackup(accountId,value);
    }
    /**
     * The function list is passed by reference, not copied.
     */
    public boolean saveOaFunctions(CallbackSource.ResultListener listener, String userId, String moduleId, List<MenuItemInfo> funcs) {
        return ObjectFactory.oaService(listener).saveOaFunctions(userId,moduleId,funcs);
    }
}
