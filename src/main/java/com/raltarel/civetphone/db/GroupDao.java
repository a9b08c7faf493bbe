package com.raltarel.civetphone.db;

import android.content.Context;

import com.raltarel.civetphone.data.dao.NewFriendDao;

import app.store.NoticeManager;

/** The contact page's news counter: the friend requests not handled yet. */
public class GroupDao {

    public static GroupDao instance;
    public Context context;

    public GroupDao(Context context) {
        this.context = context;
    }

    public static synchronized GroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The unread notices of a type (status 1 in im_notice). */
    public int getUnreadCount(int type) {
        return NoticeManager.getInstance(context).getIdByStatusAndType(type);
    }

    /** Call getInstance first. */
    public static int getUnreadCount() {
        NewFriendDao.getInstance(instance.context);
        return NewFriendDao.getUnreadCount();
    }
}
