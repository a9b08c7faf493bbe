package com.raltarel.civetphone.app.adapter.contact;

import android.content.Context;

import java.util.List;

/**
 * The contact picker's tag list: one group per tag (ContactBean2), its members as children, with
 * the same rows and check boxes as the friend list; refresh() shows the list's current content.
 */
public class LabelContactAdapter extends PrivateContactAdapter {

    public LabelContactAdapter(Context context, List labels, List initialUsers) {
        super(context, labels, initialUsers);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
