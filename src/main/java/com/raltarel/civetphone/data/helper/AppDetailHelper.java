package com.raltarel.civetphone.data.helper;

import android.content.Context;
import android.util.Log;

import com.raltarel.civetphone.data.DataManager;
import com.raltarel.civetphone.data.dao.AppInfoDao;
import com.raltarel.civetphone.model.bean.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.download.RestClient;
import logging.Logger;

/**
 * The game zone's server: the games and apps it offers (game/getApps/{type}: {resultCode,
 * results:{apps:[...], banners:[picture]}}) and one app's details (game/getDetail/{appId}: its
 * introduction and feature pictures), kept in AppInfoDao and DataManager.
 */
public class AppDetailHelper {

    /** Loads and keeps the apps of the type (1 games, 2 apps) and their banners; false when the server fails. */
    public boolean loadApps(Context context, int type) {
        JSONObject results = get(context, "game/getApps/", String.valueOf(type));
        if (results == null) {
            return false;
        }
        JSONArray apps = results.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            keep(context, apps.optJSONObject(i));
        }
        List<String> pages = new ArrayList<String>();
        JSONArray banners = results.optJSONArray("banners");
        for (int i = 0; banners != null && i < banners.length(); i++) {
            pages.add(banners.optString(i));
        }
        DataManager.getInstance(context).savePages(type, pages);
        return true;
    }

    /** Loads and keeps the app's details (introduction, feature pictures); false when the server fails. */
    public boolean loadDetail(Context context, String appId) {
        JSONObject results = get(context, "game/getDetail/", appId);
        return results != null && keep(context, results.optJSONObject("app"));
    }

    final JSONObject get(Context context, String path, String tail) {
        try {
            JSONObject reply = new JSONObject(RestClient.getFromMain(path, tail));
            return reply.getInt("resultCode") == 200 ? reply.getJSONObject("results") : null;
        } catch (IOException | JSONException e) {
            Logger.log(Log.DEBUG, "AppDetailHelper " + path + tail + ": " + e);
            return null;
        }
    }

    final boolean keep(Context context, JSONObject o) {
        if (o == null) {
            return false;
        }
        AppInfo app = new AppInfo();
        app.appId = o.optString("appId");
        app.pkgName = o.optString("pkgName");
        app.appName = o.optString("appName");
        app.appType = o.optInt("appType");
        app.iconName = o.optString("iconName");
        app.introduction = o.optString("introduction");
        app.fileName = o.optString("fileName");
        app.downloadPrefix = o.optString("downloadPrefix");
        List<String> features = new ArrayList<String>();
        JSONArray array = o.optJSONArray("features");
        for (int i = 0; array != null && i < array.length(); i++) {
            features.add(array.optString(i));
        }
        AppInfoDao.getInstance(context).save(app, features);
        return true;
    }
}
