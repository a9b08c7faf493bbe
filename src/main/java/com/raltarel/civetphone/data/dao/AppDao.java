package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.data.DataManager;

import java.util.List;

/** The app manager's stored apps (type 2 of DataManager): installed, not installed, and banners. */
public class AppDao {

    public static AppDao instance;
    public Context context;

    public AppDao(Context context) {
        this.context = context;
    }

    public static synchronized AppDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public List getInstalledApps() {
        return DataManager.getInstance(context).getTopItems(2);
    }

    public List getDownloadingApps() {
        return DataManager.getInstance(context).getItems(2);
    }

    public List getPageList() {
        return DataManager.getInstance(context).getPages(2);
    }
}
