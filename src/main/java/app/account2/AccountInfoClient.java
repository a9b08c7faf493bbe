package app.account2;

import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.AccountInfoApi;
import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.download.RestClient;
import logging.Logger;
import app.model2.ActionListener;
import app.model2.AuthorLink;
import app.model2.CodeLabelInfo;
import app.model2.ContactInfo;
import app.model2.LanguageEntry;
import app.model2.MenuItemInfo;
import app.model2.Module;

/**
 * Client of the OA (office) service behind the OA tab: its modules, the functions of a module, the
 * function names in every language, the OA adverts and links, the user's saved function order and
 * the OA public accounts. Every reply is JSON with resultCode (200 = success) and results.
 */
public class AccountInfoClient implements AccountInfoApi {
    public ResultListener errorHandler;

    /** The id of the account's saved OA backup (read with getOaSummary). */
    @Override
    public String getOaBackupId(String accountId) {
        JSONObject results = get("oa/getBackup/", accountId);
        return results == null ? null : results.optString("content", null);
    }

    /** The content of a saved OA backup by its id. */
    @Override
    public String getOaSummary(String backupId) {
        JSONObject results = get("oa/getSummary/", backupId);
        return results == null ? null : results.optString("summary", null);
    }

    /** Takes a public account off the user's OA functions (after leaving it, or removing it from the tab). */
    @Override
    public boolean removeOaFunction(String accountId, String publicAccount) {
        return put("oa/removeFunc/", new String[]{"userId", accountId, "publicId", publicAccount}) != null;
    }

    /** Saves the account's OA backup (the layout JSON); true when the server kept it. */
    @Override
    public boolean saveOaBackup(String accountId, String value) {
        return put("oa/saveBackup/", new String[]{"userId", accountId, "content", value}) != null;
    }

    @Override
    public List<Module> listOaModules(String userId, String country, String area, String background, String updateTime) {
        JSONArray array = list("oa/getModules/", userId + "/" + country + "/" + area + "/" + background + "/" + updateTime, "modules");
        if (array == null) {
            return null;
        }
        List<Module> modules = new ArrayList<Module>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Module module = new Module();
            module.setModuleId(item.optString("moduleId"));
            module.setTitleId(item.optString("titleId"));
            module.setDefaultTitle(item.optString("title"));
            module.setRows(item.optInt("rows", 1));
            module.setStatus(item.optInt("status", 0));
            module.setIsenable(item.optInt("enable", 1));
            modules.add(module);
        }
        return modules;
    }

    @Override
    public List<MenuItemInfo> listOaFunctions(String moduleId, String userId) {
        JSONArray array = list("oa/getFuncs/", moduleId + "/" + userId, "funcs");
        if (array == null) {
            return null;
        }
        List<MenuItemInfo> funcs = new ArrayList<MenuItemInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            MenuItemInfo func = new MenuItemInfo();
            func.setOaFuncId(item.optString("funcId"));
            func.setModuleId(moduleId);
            func.setName(item.optString("name"));
            func.setDefaultName(item.optString("defaultName"));
            func.setImageUrl(item.optString("imageUrl"));
            func.setActionUrl(item.optString("actionUrl"));
            func.setExpireDate(item.optString("expireDate"));
            func.setStatus(item.optInt("status", 0));
            funcs.add(func);
        }
        return funcs;
    }

    /** Adds a public account to the user's OA functions. */
    @Override
    public boolean addOaFunction(String accountId, String publicAccount, String imageUrl, String name, String actionUrl) {
        return put("oa/addFunc/", new String[]{"userId", accountId, "publicId", publicAccount, "imageUrl", imageUrl,
                "name", name, "actionUrl", actionUrl}) != null;
    }

    /** The OA adverts changed since a time (id, image, action uri and name id). */
    @Override
    public List<ContactInfo> listOaAds(String userId, String since) {
        JSONArray array = list("oa/getAds/", userId + "/" + since, "ads");
        if (array == null) {
            return null;
        }
        List<ContactInfo> ads = new ArrayList<ContactInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            ContactInfo ad = new ContactInfo();
            ad.setAvatarUrl(item.optString("adId"));
            ad.setNickname(item.optString("imgUrl"));
            ad.setPhone(item.optString("actionUri"));
            ad.setRemark(item.optString("nameId"));
            ads.add(ad);
        }
        return ads;
    }

    @Override
    public List<AuthorLink> listOaLinks(String tabTag) {
        JSONArray array = list("oa/getLinks/", tabTag, "links");
        if (array == null) {
            return null;
        }
        List<AuthorLink> links = new ArrayList<AuthorLink>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            AuthorLink link = new AuthorLink();
            link.setTitle(item.optString("title"));
            link.setUrl(item.optString("url"));
            link.setAuthor(item.optString("author"));
            link.setDescription(item.optString("description"));
            links.add(link);
        }
        return links;
    }

    /** Saves the order of the user's OA functions. */
    @Override
    public boolean saveOaFunctions(String userId, String moduleId, List<MenuItemInfo> funcs) {
        try {
            JSONArray array = new JSONArray();
            for (MenuItemInfo func : funcs) {
                array.put(func.getOaFuncId());
            }
            JSONObject body = new JSONObject();
            body.put("userId", userId);
            body.put("moduleId", moduleId);
            body.put("funcs", array);
            return results(RestClient.putToMain("oa/saveFuncs/", body.toString())) != null;
        } catch (IOException e) {
            reportError(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The OA function names in every language, changed since a time. */
    @Override
    public List<LanguageEntry> listOaLanguages(String since) {
        JSONArray array = list("oa/getLanguages/", since, "languages");
        if (array == null) {
            return null;
        }
        List<LanguageEntry> entries = new ArrayList<LanguageEntry>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            LanguageEntry entry = new LanguageEntry();
            entry.setMsgId(item.optString("msgId"));
            entry.setCn(item.optString("cn"));
            entry.setTw(item.optString("tw"));
            entry.setEn(item.optString("en"));
            entry.setJp(item.optString("jp"));
            entry.setActive(item.optInt("active", 1));
            entry.setUpdateTime(item.optString("updateTime"));
            entries.add(entry);
        }
        return entries;
    }

    /** The default OA page: its code, label and count. */
    @Override
    public CodeLabelInfo getOaDefault() {
        JSONObject results = get("oa/getDefault/", "");
        if (results == null) {
            return null;
        }
        CodeLabelInfo info = new CodeLabelInfo();
        info.setCode(results.optString("code"));
        info.setLabel(results.optString("label"));
        info.setCount(results.optInt("count", 0));
        return info;
    }

    /** Registers the mail address of the current OA tab; null when the server refuses it. */
    @Override
    public ActionListener bindOaMail(String tabTag, String email) {
        return put("oa/bindMail/", new String[]{"tab", tabTag, "email", email}) != null ? new ActionListener() : null;
    }

    public final JSONObject get(String action, String params) {
        try {
            String content = RestClient.getFromMain(action, params);
            Logger.log(Log.DEBUG, "AccountInfoClient " + action + " content: " + content);
            return results(content);
        } catch (IOException e) {
            reportError(e);
        }
        return null;
    }

    public final JSONArray list(String action, String params, String key) {
        JSONObject results = get(action, params);
        return results == null ? null : results.optJSONArray(key);
    }

    /** keyValues alternates names and values of the JSON body. */
    public final JSONObject put(String action, String[] keyValues) {
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put(keyValues[i], keyValues[i + 1]);
            }
            return results(RestClient.putToMain(action, body.toString()));
        } catch (IOException e) {
            reportError(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The results object of a 200 reply (an empty one when it has none), else null. */
    public final JSONObject results(String content) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.getInt("resultCode") != 200) {
                errorHandler.onResponse(json.getInt("resultCode"), json.optString("errorMsg", null));
                return null;
            }
            JSONObject results = json.optJSONObject("results");
            return results == null ? new JSONObject() : results;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void reportError(IOException e) {
        if (e instanceof ClientProtocolException) {
            errorHandler.onError(1001, null);
        } else if (e instanceof ConnectTimeoutException) {
            errorHandler.onError(1007, null);
        } else {
            errorHandler.onError(1002, null);
        }
        e.printStackTrace();
    }

    @Override
    public void setListener(ResultListener listener) {
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }
}
