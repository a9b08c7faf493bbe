package com.raltarel.civetphone.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;

import api.bridge.TextApi;
import app.api.DefaultResultListener;
import app.model2.ChatMessage;
import app.store.FriendCircleDao;

/**
 * Posts a friend-circle entry (extra "FriendCircleInfo", already marked as sending) with its
 * pictures or video. When the server took it the circle shows it sent and its screens reload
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
        String response = new TextApi(this).uploadFriendCircle(new DefaultResultListener(false), this, circle);
        if (response != null) {
            // the server took it: the circle's copy is sent (level 1), which the circle's refresh
            // does not bring back while the circle shows no sent post to bound its request by
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ChatMessage shown : FriendsCircleActivity.friendInfoList) {
                    if (circle.getReply().equals(shown.getReply())) {
                        shown.setLevel(1);
                    }
                }
                AppContext.getLocalBroadcastManager().sendBroadcast(new Intent("friend_circle_article_change_action"));
            });
        } else {
            FriendCircleDao.getInstance(this).setSendFailed(circle.getReply());
            Intent failed = new Intent("friendcircle_update");
            failed.putExtra("friendInfoList_update", circle);
            AppContext.getLocalBroadcastManager().sendBroadcast(failed);
        }
    }
}
