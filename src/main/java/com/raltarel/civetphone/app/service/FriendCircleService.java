package com.raltarel.civetphone.app.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.raltarel.civetphone.app.AppContext;

import api.bridge.TextApi;
import app.api.DefaultResultListener;
import app.model2.ChatMessage;
import app.store.FriendCircleDao;

/**
 * Posts a friend-circle entry (extra "FriendCircleInfo", already marked as sending) with its
 * pictures or video. When the server took it the circle screens reload
 * ("friend_circle_article_change_action"); when not it is marked unsent again and the screens are
 * told ("friendcircle_update" with the entry under "friendInfoList_update").
 */
public class FriendCircleService extends JobIntentService {

    public static final int JOB_ID = 4;

    public static void enqueueCircle(Context context, Intent work) {
        enqueueWork(context, FriendCircleService.class, JOB_ID, work);
    }

    public static void startWork(Context context, Intent work) {
        enqueueCircle(context, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ChatMessage circle = (ChatMessage) intent.getSerializableExtra("FriendCircleInfo");
        if (circle == null) {
            return;
        }
        String response = new TextApi(this).getDomain(new DefaultResultListener(false), this, circle);
        if (response != null) {
            AppContext.getLocalBroadcastManager().sendBroadcast(new Intent("friend_circle_article_change_action"));
        } else {
            FriendCircleDao.getInstance(this).setSendFailed(circle.getReply());
            Intent failed = new Intent("friendcircle_update");
            failed.putExtra("friendInfoList_update", circle);
            AppContext.getLocalBroadcastManager().sendBroadcast(failed);
        }
    }
}
