package com.raltarel.civetphone.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.database.SQLiteTemplate;
import model.MoreAppInfo;

/** The apps of the more page (more_app: id, name, icon, link, kind 2 a channel, state). */
public class MoreAppDao {

    public static MoreAppDao instance;
    public Context context;

    public MoreAppDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [more_app] ([app_id] NVARCHAR NOT NULL PRIMARY KEY,"
                + " [name] NVARCHAR, [icon] NVARCHAR, [url] NVARCHAR, [type] INT, [status] INT)");
    }

    public static synchronized MoreAppDao getInstance(Context context) {
        if (instance == null) {
            instance = new MoreAppDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    /** Stores (or updates) an app by its id. */
    public void saveApp(MoreAppInfo app) {
        if (app == null || app.getAppId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_id", app.getAppId());
        values.put("name", app.getName());
        values.put("icon", app.getIcon());
        values.put("url", app.getUrl());
        values.put("type", app.getType());
        values.put("status", app.getStatus());
        template().upsertByKey("more_app", values, "app_id");
    }

    public static final SQLiteTemplate.RowMapper<MoreAppInfo> MAPPER = new SQLiteTemplate.RowMapper<MoreAppInfo>() {
        @Override
        public MoreAppInfo mapRow(Cursor c, int rowNum) {
            MoreAppInfo app = new MoreAppInfo();
            app.setAppId(c.getString(c.getColumnIndex("app_id")));
            app.setName(c.getString(c.getColumnIndex("name")));
            app.setIcon(c.getString(c.getColumnIndex("icon")));
            app.setUrl(c.getString(c.getColumnIndex("url")));
            app.setType(c.getInt(c.getColumnIndex("type")));
            app.setStatus(c.getInt(c.getColumnIndex("status")));
            return app;
        }
    };

    public List<MoreAppInfo> getAllApps() {
        return template().queryList(MAPPER, "select * from more_app", null);
    }

    public int deleteApp(String appId) {
        return template().deleteWithLog("more_app", "app_id = ?", new String[]{appId});
    }

    /** The apps added to the more page, sorted. */
    public List<MoreAppInfo> getAddedApps() {
        return sortApps(getAllApps());
    }

    /** Deletes the app (call getInstance first). */
    public static void delete(String appId) {
        instance.deleteApp(appId);
    }

    /** The apps by kind, then by name. */
    public static List sortApps(List apps) {
        List<MoreAppInfo> sorted = new ArrayList<MoreAppInfo>(apps);
        Collections.sort(sorted, new Comparator<MoreAppInfo>() {
            @Override
            public int compare(MoreAppInfo a, MoreAppInfo b) {
                if (a.type != b.type) {
                    return a.type - b.type;
                }
                return String.valueOf(a.name).compareTo(String.valueOf(b.name));
            }
        });
        return sorted;
    }
}
