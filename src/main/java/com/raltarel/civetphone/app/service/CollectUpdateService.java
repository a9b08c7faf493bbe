package com.raltarel.civetphone.app.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.List;

import api.bridge.ContactApi;
import app.api.DefaultResultListener;
import app.model2.ChatRecord;
import app.model2.PreferenceConfig;
import app.store.CollectDao;
import app.util.SelranoUtil;
import logging.Logger;

/**
 * Brings the user's collection (favourites) up to date with the web service after it changed:
 * the local changes (entries collected or deleted here) are sent and marked synced with the
 * server's time, then the entries saved there since the newest local one are stored locally.
 */
public class CollectUpdateService extends JobIntentService {

    public static final int JOB_ID = 2;

    public static void enqueueUpdate(Context context, Intent work) {
        enqueueWork(context, CollectUpdateService.class, JOB_ID, work);
    }

    public static void start(Context context, Intent work) {
        enqueueUpdate(context, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Logger.log(Log.DEBUG, "CollectUpdateService handle_type=" + intent.getIntExtra("handle_type", 0));
        PreferenceConfig config = SelranoUtil.getLoginConfig(this);
        List<ChatRecord> changed = CollectDao.getInstance(this).getCollects();
        if (config.getDefaultTitle() != null && !changed.isEmpty()) {
            String time = new ContactApi(this).syncCollect(new DefaultResultListener(false), changed, config.getDefaultTitle());
            if (time != null) {
                CollectDao.getInstance(this).syncCollects(changed, time);
            }
        }
        String latest = CollectDao.getInstance(this).getLatestCollectTime();
        if (config.getDefaultTitle() == null || latest == null) {
            return;
        }
        List<ChatRecord> collects = new ContactApi(this).getCollectList(new DefaultResultListener(false),
                config.getDefaultTitle(), latest);
        if (collects != null && collects.size() > 0) {
            CollectDao.getInstance(this).saveCollects(collects);
        }
    }
}
