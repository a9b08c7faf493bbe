package com.raltarel.civetphone.data.dao;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import app.store.BroadcastManager;
import app.store.MessageDao;

/**
 * Local records of sent broadcasts: the im_msg_his rows of room "brocast" (room type 3). A
 * broadcast is stored with its receivers before it goes out; one that fails is marked failed.
 */
public class GroupMessageManager {

    public static final String ROOM = "brocast";

    public static GroupMessageManager instance;
    public Context context;

    public GroupMessageManager(Context context) {
        this.context = context;
    }

    public static synchronized GroupMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupMessageManager(context);
        }
        return instance;
    }

    /**
     * Stores a broadcast being sent to the users with its receivers (im_brocast_user, which the
     * broadcast list reads), as BroadcastManager writes them; its message id.
     */
    public String createGroupMessage(String content, int contentType, List<String> users, String time) {
        return BroadcastManager.getInstance(context).insertBroadcastMsg(content, contentType, users, time);
    }

    public void markFailed(String messageId) {
        if (messageId != null) {
            MessageDao.getInstance(context).updateSendState(messageId, false);
        }
    }

    /** Marks the broadcasts still sending as sent. */
    public void clearPending() {
        ContentValues values = new ContentValues();
        values.put("msg_state", 1);
        MessageDao.getInstance(context).template().update2("im_msg_his", values,
                "room_id = ? and msg_type = 1 and msg_state = 0", new String[]{ROOM});
    }
}
