package com.raltarel.civetphone.app.adapter.group;

import android.content.Context;

import com.raltarel.civetphone.model.bean.User;

import java.util.List;

import app.gallery.GroupMemberAdapter;

/** The member grid with its add and delete tiles under the name the mood privacy screens use; see GroupMemberAdapter. */
public class GroupMemberGridAdapter extends GroupMemberAdapter {

    public GroupMemberGridAdapter(Context context, List<User> users, List<String> members, int groupType) {
        super(context, users, members, groupType);
    }
}
