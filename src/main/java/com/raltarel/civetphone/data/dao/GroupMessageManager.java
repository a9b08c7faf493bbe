package com.raltarel.civetphone.data.dao;

import android.content.ContentValues;
import android.content.Context;

import com.raltarel.civetphone.model.bean.IMMessage;

import java.util.List;
import java.util.UUID;

import app.store.MessageDao;

/**
 * Local records of sent broadcasts: the im_msg_his rows of room "brocast" (room type 3). A
 * broadcast is stored as sending (state 0) before it goes out, then marked sent or failed.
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

    /** Stores a broadcast being sent to the users; its message id, or null when it was not stored. */
    public String createGroupMessage(String content, int contentType, List<String> users, String time) {
        IMMessage msg = new IMMessage();
        String messageId = UUID.randomUUID().toString();
        msg.setSubject(messageId);
        msg.setReceiver(ROOM);
        msg.setContent(content);
        msg.setSender(time);
        msg.setDirection(1);
        msg.setState(0);
        long row = MessageDao.getInstance(context).insertMessage(msg);
        if (row <= 0) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("content_type", contentType);
        MessageDao.getInstance(context).template().update2("im_msg_his", values, "_id = ?", new String[]{String.valueOf(row)});
        return messageId;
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
