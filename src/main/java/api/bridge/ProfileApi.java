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
 * The Context is accepted but not stored. Each method fetches the profile service from
 * ObjectFactory on every call.
 */
public class ProfileApi {
    public ProfileApi(Context context) {
    }

    public String getTitleOf(CallbackSource.ResultListener listener, String accountId) {
        return ObjectFactory.profileService(listener).getPhoneNumber(accountId);
    }
    public boolean isActive(CallbackSource.ResultListener listener, String accountId, String userAccount) {
        return ObjectFactory.profileService(listener).isAccountVerified(accountId,userAccount);
    }
    public List<ContactInfo> listGroupsOf(CallbackSource.ResultListener listener, String userId, String since) {
        return ObjectFactory.profileService(listener).listAccountBadges(userId,since);
    }
    /**
     * Takes only the listener; no key is passed.
     */
    public CodeLabelInfo getDefault(CallbackSource.ResultListener listener) {
        return ObjectFactory.profileService(listener).getAccountSession();
    }
    /**
     * Five String keys go through in order. They share one type, so a swap still compiles.
     */
    public List<Module> listHistory(CallbackSource.ResultListener listener, String userId, String country,String  area,String  background,String  updateTime) {
        return ObjectFactory.profileService(listener).listAccountTags(userId,country,area,background,updateTime);
    }
    public List<LanguageEntry> listSlots(CallbackSource.ResultListener listener, String since) {
        return ObjectFactory.profileService(listener).listAccountDevices(since);
    }
    public List<MenuItemInfo> listPeople(CallbackSource.ResultListener listener, String moduleId, String userId) {
        return ObjectFactory.profileService(listener).listAccountFields(moduleId,userId);
    }
    public List<AuthorLink> listEvents(CallbackSource.ResultListener listener, String tabTag) {
        return ObjectFactory.profileService(listener).listAccountAliases(tabTag);
    }
    public ActionListener findSchedule(CallbackSource.ResultListener listener, String userAccount, String classId) {
        return ObjectFactory.profileService(listener).findAccountDevice(userAccount,classId);
    }
    public String getSummary(CallbackSource.ResultListener listener, String accountId) {
        return ObjectFactory.profileService(listener).getEmailDomain(accountId);
    }
    /**
     * The five time strings are forwarded as text; no parsing or ordering check happens in this
     * wrapper.
     */
    public boolean checkRange(CallbackSource.ResultListener listener, String time, String t2,String  t3,String t4,String  t5) {
        return ObjectFactory.profileService(listener).verifyAccountField(time,t2,t3,t4,t5);
    }
    public boolean isAvailable(CallbackSource.ResultListener listener, String accountId, String value) {
        return ObjectFactory.profileService(listener).isAccountLinked(accountId,value);
    }
    /**
     * The member list is passed by reference, not copied.
     */
    public boolean updateMembers(CallbackSource.ResultListener listener, String dzxx, String userId, List<MenuItemInfo> groupUserVOList) {
        return ObjectFactory.profileService(listener).updateAccountFields(dzxx,userId,groupUserVOList);
    }
}
