package com.raltarel.civetphone.app.adapter.contact;

import android.content.Context;
import android.view.View;

import com.raltarel.civetphone.app.adapter.ContactAdapter;
import com.raltarel.civetphone.constant.ChatMode;

import java.util.List;

/**
 * The contacts pager's list (ContactBean2 groups of users) as ContactAdapter shows it: a tap on
 * a row goes to the row listener, on its avatar to the avatar listener, on its check box to the
 * check listener; a tap on a group header to the expand-all listener, a long press on a row to the
 * long-click listener. Rows carry their User as tag, headers their group.
 */
public class ContactListAdapter extends ContactAdapter {

    public ContactListAdapter(Context context, List groups, List selected, String page,
                              View.OnClickListener rowListener, View.OnClickListener avatarListener,
                              View.OnClickListener checkListener) {
        super(context, groups, selected, page, ChatMode.normal, avatarListener, checkListener, null);
        setOnItemClickListener(rowListener);
    }

    public void setExpandAllClickListener(View.OnClickListener listener) {
        setOnGroupClickListener(listener);
    }

    public void setItemLongClickListener(View.OnLongClickListener listener) {
        setOnItemLongClickListener(listener);
    }

    /** Ends the list with a row giving the number of contacts; a tap on it goes to the listener. */
    public void setFooterClickListener(View.OnClickListener listener) {
        footerListener = listener;
        notifyDataSetChanged();
    }
}
