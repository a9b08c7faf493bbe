package com.raltarel.civetphone.data.dao;

import android.content.Context;

import app.store.MessageDao;

/** The stored chat of a contact, dropped when the contact is removed (see MessageDao). */
public class BlockDao {

    public static BlockDao instance;
    public Context context;

    public BlockDao(Context context) {
        this.context = context;
    }

    public static synchronized BlockDao getInstance(Context context) {
        if (instance == null) {
            instance = new BlockDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Deletes the contact's chat messages (call getInstance first). */
    public static int delete(String jid) {
        return MessageDao.getInstance(instance.context).deleteChatMessages(jid);
    }

    public static int deleteByJid(String jid) {
        return delete(jid);
    }
}
