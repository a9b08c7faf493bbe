package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.User;

import app.store.ContacterManager;

/** Flags of the contacts in the contact lists (contacter_info, see ContacterManager). */
public class ChatListDao {

    public static ChatListDao instance;
    public Context context;

    public ChatListDao(Context context) {
        this.context = context;
    }

    public static synchronized ChatListDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatListDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Sets a contact's flag column (e.g. has_changed) to 1 (call getInstance first). */
    public static void setFlag(String column, String jid) {
        ContacterManager.getInstance(instance.context).updatePrivateIntField(column, 1, jid);
    }

    public static void updateStatus(String column, String jid) {
        setFlag(column, jid);
    }

    public User getUser(String jid) {
        return ContacterManager.getInstance(context).getUser(jid);
    }
}
