package com.raltarel.civetphone.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;
import com.raltarel.civetphone.model.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

import app.database.SQLiteTemplate;

/**
 * The apps and games of the game zone and app manager, and the apps downloaded (the chat database's
 * app_info: package, id, type 1 game or 2 app, name, file, icon, download address, introduction,
 * app_download_state 0 not installed), with their feature pictures (app_detail_resource by app id).
 */
public class AppInfoDao {

    public static AppInfoDao instance;
    public Context context;

    public AppInfoDao(Context context) {
        this.context = context;
    }

    public static synchronized AppInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    static final SQLiteTemplate.RowMapper<AppInfo> APP_MAPPER = new SQLiteTemplate.RowMapper<AppInfo>() {
        @Override
        public AppInfo mapRow(Cursor c, int rowNum) {
            AppInfo app = new AppInfo();
            app.appId = c.getString(c.getColumnIndex("app_id"));
            app.pkgName = c.getString(c.getColumnIndex("pkg_name"));
            app.appType = c.getInt(c.getColumnIndex("app_type"));
            app.appName = c.getString(c.getColumnIndex("app_name"));
            app.fileName = c.getString(c.getColumnIndex("apk_name"));
            app.iconName = c.getString(c.getColumnIndex("app_icon_image_name"));
            app.downloadPrefix = c.getString(c.getColumnIndex("app_url"));
            app.introduction = c.getString(c.getColumnIndex("app_introduction"));
            app.installState = c.getInt(c.getColumnIndex("app_download_state"));
            app.featureKey = app.appId;
            return app;
        }
    };

    /** The app of the id, or null. */
    public AppInfo getApp(String appId) {
        return template().rawQueryObject(APP_MAPPER, "select * from app_info where app_id = ?", new String[]{appId});
    }

    /** The app of the package, or null. */
    public AppInfo findByPackage(String pkgName) {
        return template().rawQueryObject(APP_MAPPER, "select * from app_info where pkg_name = ?", new String[]{pkgName});
    }

    /** The apps of the type (1 games, 2 apps) that are installed, or those that are not, by name. */
    public List<AppInfo> findByType(int appType, boolean installed) {
        return template().rawQueryList(APP_MAPPER, "select * from app_info where app_type = ? and app_download_state "
                + (installed ? "<>" : "=") + " 0 order by app_name", new String[]{String.valueOf(appType)});
    }

    /** The feature pictures of the app whose id is the key. */
    public List<String> findFeatures(String featureKey) {
        return template().rawQueryList(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor c, int rowNum) {
                return c.getString(0);
            }
        }, "select detail_image_name from app_detail_resource where app_id = ? order by _id", new String[]{featureKey});
    }

    /** Keeps the app as the server describes it, with its feature pictures; its install state stays. */
    public void save(AppInfo app, List<String> features) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", app.pkgName);
        values.put("app_id", app.appId);
        values.put("app_type", app.appType);
        values.put("app_name", app.appName);
        values.put("apk_name", app.fileName);
        values.put("app_icon_image_name", app.iconName);
        values.put("app_url", app.downloadPrefix);
        values.put("app_introduction", app.introduction);
        template().upsert("app_info", values, "pkg_name");
        template().delete("app_detail_resource", "app_id = ?", new String[]{app.appId});
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (String feature : features) {
            ContentValues row = new ContentValues();
            row.put("detail_image_name", feature);
            row.put("app_id", app.appId);
            rows.add(row);
        }
        template().insertAll("app_detail_resource", rows);
    }

    /** Sets the app's state (call getInstance first). */
    public static void updateState(String appId, int state) {
        ContentValues values = new ContentValues();
        values.put("app_download_state", state);
        instance.template().update("app_info", values, "app_id = ?", new String[]{appId});
    }

    /** Sets the install state of the package's app (call getInstance first). */
    public static void updateInstallState(String pkgName, int state) {
        ContentValues values = new ContentValues();
        values.put("app_download_state", state);
        instance.template().update("app_info", values, "pkg_name = ?", new String[]{pkgName});
    }
}
