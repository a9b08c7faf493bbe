package com.raltarel.civetphone.app.adapter.contact;

import android.content.Context;

import java.util.List;

/**
 * The contact pickers' organisation list: one group per department (ContactBean2), its members
 * as children, with the same rows and check boxes as the friend list.
 */
public class GroupContactAdapter extends PrivateContactAdapter {

    public GroupContactAdapter(Context context, List groups) {
        super(context, groups);
    }

    public GroupContactAdapter(Context context, List groups, List initialUsers) {
        super(context, groups, initialUsers);
    }
}
