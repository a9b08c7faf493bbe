package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.ChatGroupInfo;

import app.model2.ConferenceInfo2;
import app.store.ConferenceDao;
import util.StringUtil;

/** A stored room's kind for the chat screen: its type is the room's is_used flag (0 no longer in use). */
public class ChatGroupDao {

    public static ChatGroupDao instance;
    public Context context;

    public ChatGroupDao(Context context) {
        this.context = context;
    }

    public static synchronized ChatGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatGroupDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The stored room, or null when the room is not stored. */
    public ChatGroupInfo getGroup(String roomJid) {
        if (roomJid == null) {
            return null;
        }
        ConferenceInfo2 info = ConferenceDao.getInstance(context).getConfInfo(StringUtil.toBareJid(roomJid));
        if (info == null) {
            return null;
        }
        ChatGroupInfo group = new ChatGroupInfo();
        group.setType(info.getIsUsed());
        return group;
    }
}
