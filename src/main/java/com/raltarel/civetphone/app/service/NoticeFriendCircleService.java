package com.raltarel.civetphone.app.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.FriendView.FriendCircleManager;

import java.util.List;

import api.bridge.TextApi;
import app.api.DefaultResultListener;
import app.model2.ChatMessage;
import app.store.FriendCircleDao;

/**
 * Fetches the friend-circle entry a comment notice points to (extras "NoticeFriendCircleId",
 * "selranoNo") when it is not stored yet, stores it with its comments, and tells the notice
 * screens ("action_refresh_notice").
 */
public class NoticeFriendCircleService extends JobIntentService {

    public static final int JOB_ID = 6;

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, NoticeFriendCircleService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String circleId = intent.getStringExtra("NoticeFriendCircleId");
        String selranoNo = intent.getStringExtra("selranoNo");
        if (circleId == null) {
            return;
        }
        String json = new TextApi(this).getFriendCircleInfoRevertById(new DefaultResultListener(false), circleId, selranoNo);
        if (json == null) {
            return;
        }
        List<ChatMessage> circles = new FriendCircleManager(this).parseFriendInfosWithReverts(json);
        if (circles != null && circles.size() > 0) {
            FriendCircleDao.getInstance(this).saveRecords(circles, 1);
            AppContext.getLocalBroadcastManager().sendBroadcast(new Intent("action_refresh_notice"));
        }
    }
}
