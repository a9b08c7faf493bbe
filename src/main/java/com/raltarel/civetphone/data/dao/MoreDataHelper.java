package com.raltarel.civetphone.data.dao;

import android.content.Context;

import app.store.MessageDao;

/** The counters of the main pages: new friend requests and unread chat messages. */
public class MoreDataHelper {

    public static MoreDataHelper instance;
    public Context context;

    public MoreDataHelper(Context context) {
        this.context = context;
    }

    public static synchronized MoreDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoreDataHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The unhandled friend requests (call getInstance first). */
    public static int getNewsCount() {
        NewFriendDao.getInstance(instance.context);
        return NewFriendDao.getUnreadCount();
    }

    /** The unread messages of all chats. */
    public static Integer getUnreadCount() {
        return MessageDao.getInstance(instance.context).getTotalUnreadCount();
    }
}
