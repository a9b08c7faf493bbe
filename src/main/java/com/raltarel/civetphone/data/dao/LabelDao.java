package com.raltarel.civetphone.data.dao;

import android.content.Context;

import java.util.List;

import app.store.GroupInfoDao;

/** The user's contact tags: the names of the friend groups (friend_divide_group_info, see GroupInfoDao). */
public class LabelDao {

    public static LabelDao instance;
    public Context context;

    public LabelDao(Context context) {
        this.context = context;
    }

    public static synchronized LabelDao getInstance(Context context) {
        if (instance == null) {
            instance = new LabelDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public List<String> getLabelNames() {
        return GroupInfoDao.getInstance(context).getGroupNames();
    }
}
