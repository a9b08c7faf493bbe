package com.raltarel.civetphone.data.dao;

import android.content.Context;

import app.store.MessageDao;

/** A chat's session state in the chat list: opening or leaving a chat marks its messages read. */
public class SessionDao {

    public static SessionDao instance;
    public Context context;

    public SessionDao(Context context) {
        this.context = context;
    }

    public static synchronized SessionDao getInstance(Context context) {
        if (instance == null) {
            instance = new SessionDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Marks the chat's received messages read; returns the rows changed. */
    public int markRead(String chatJid) {
        return MessageDao.getInstance(context).markRead(chatJid);
    }

    /** Updates the chat's session when the chat is left: what arrived meanwhile was seen. */
    public int updateSession(String chatJid) {
        return markRead(chatJid);
    }
}
