package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.data.local.UserDatabase;

import app.database.SQLiteTemplate;

/** The use records of the downloaded apps (app_record: the app's id and when it was used). */
public class AppRecordDao {

    public static AppRecordDao instance;
    public Context context;

    public AppRecordDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [app_record] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " [app_id] NVARCHAR, [time] NVARCHAR)");
    }

    public static synchronized AppRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppRecordDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    /** Deletes the app's records (call getInstance first). */
    public static void deleteRecord(String appId) {
        instance.template().deleteWithLog("app_record", "app_id = ?", new String[]{appId});
    }
}
