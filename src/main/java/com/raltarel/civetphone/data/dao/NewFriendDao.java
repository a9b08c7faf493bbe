package com.raltarel.civetphone.data.dao;

import android.content.Context;

import app.store.SubscribeManager2;

/** The friend requests not handled yet (sub_info, see SubscribeManager2). */
public class NewFriendDao {

    public static NewFriendDao instance;
    public Context context;

    public NewFriendDao(Context context) {
        this.context = context;
    }

    public static synchronized NewFriendDao getInstance(Context context) {
        if (instance == null) {
            instance = new NewFriendDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The count of unhandled friend requests (call getInstance first). */
    public static int getUnreadCount() {
        return SubscribeManager2.getInstance(instance.context).getUnhandledCount();
    }
}
