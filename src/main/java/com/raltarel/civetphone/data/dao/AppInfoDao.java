package com.raltarel.civetphone.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;
import com.raltarel.civetphone.model.bean.AppInfo;

import app.database.SQLiteTemplate;

/** The apps downloaded (app_info: id, file, state 1 installed, 0 not). */
public class AppInfoDao {

    public static AppInfoDao instance;
    public Context context;

    public AppInfoDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [app_info] ([app_id] NVARCHAR NOT NULL PRIMARY KEY,"
                + " [file_name] NVARCHAR, [state] INT)");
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

    /** The app of the id, or null. */
    public AppInfo getApp(String appId) {
        return template().rawQueryObject(new SQLiteTemplate.RowMapper<AppInfo>() {
            @Override
            public AppInfo mapRow(Cursor c, int rowNum) {
                AppInfo app = new AppInfo();
                app.appId = c.getString(c.getColumnIndex("app_id"));
                app.fileName = c.getString(c.getColumnIndex("file_name"));
                return app;
            }
        }, "select * from app_info where app_id = ?", new String[]{appId});
    }

    /** Sets the app's state (call getInstance first). */
    public static void updateState(String appId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        instance.template().update("app_info", values, "app_id = ?", new String[]{appId});
    }
}
