package com.raltarel.civetphone.app.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.raltarel.civetphone.app.AppContext;

import java.util.List;

import api.bridge.TextApi;
import app.api.DefaultResultListener;
import app.model2.UserProfile;
import app.store.FriendCircleDao;

/**
 * Sends what was done to friend-circle comments while offline (extra "activityType": 1 the friend
 * circle, 2 a person's posts): comments still to be posted, and deletions of posted comments. The
 * circle then reloads on "friendrevert_update", and after a person's-posts sync a person's post
 * page on "personalrevert_update".
 */
public class FriendPostRevertService extends JobIntentService {

    public static final int JOB_ID = 5;

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, FriendPostRevertService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int recordType = intent.getIntExtra("activityType", 1);
        FriendCircleDao dao = FriendCircleDao.getInstance(this);
        TextApi api = new TextApi(this);

        // getPendingComments fills: gender = circle id, birthday = text, hometown = client id,
        // phone = author, userId = comment type, email = the account answered to.
        List<UserProfile> pending = dao.getPendingComments(recordType);
        for (UserProfile comment : pending) {
            String answer = api.sendRevert(new DefaultResultListener(false),
                    comment.getUserId() == null ? 1 : comment.getUserId(), comment.getBirthday(), comment.getPhone(),
                    "taiwan", comment.getGender(), comment.getEmail() == null ? "" : comment.getEmail(),
                    comment.getHometown());
            if ("true".equals(answer)) {
                // the server keeps it now (its answer carries no id): the local row gives way to
                // the server's copy, which the reload stores under the server's own id
                dao.updateCommentRevertId(recordType, comment.getHometown(), comment.getHometown());
                dao.deleteCommentsByRevertId(comment.getHometown());
            }
        }
        for (String revertId : dao.getRevertIdsToSync(recordType)) {
            if (api.deleteRevert(new DefaultResultListener(false), revertId)) {
                dao.deleteCommentsByRevertId(revertId);
            }
        }
        if (recordType == 2) {
            AppContext.getLocalBroadcastManager().sendBroadcast(new Intent("personalrevert_update"));
        }
        AppContext.getLocalBroadcastManager().sendBroadcast(new Intent("friendrevert_update"));
    }
}
