package com.raltarel.civetphone.biz.dao;

import android.content.Context;

import app.store.RevertNoticeDao;

/** The unread comment notices (friend_comment_notice, see RevertNoticeDao) the notice button shows. */
public class NoticeCountManager {

    public static NoticeCountManager instance;
    public Context context;

    public NoticeCountManager(Context context) {
        this.context = context;
    }

    public static synchronized NoticeCountManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeCountManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public int getNoticeCount() {
        return RevertNoticeDao.getInstance(context).getUnreadCount();
    }
}
