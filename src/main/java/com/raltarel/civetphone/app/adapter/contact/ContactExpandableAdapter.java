package com.raltarel.civetphone.app.adapter.contact;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.raltarel.civetphone.app.adapter.ContactAdapter;
import com.raltarel.civetphone.constant.ChatMode;
import com.raltarel.civetphone.constant.ContactMode;

import java.util.List;

/**
 * The contact page's list (ContactBean2 groups of users) as ContactAdapter shows it, built with
 * the page's listeners: the header tap (in the send modes the header's send listener), the avatar
 * tap and, set later, the check box, row and long-press listeners. filter reports to a handler
 * when the list is filtered.
 */
public class ContactExpandableAdapter extends ContactAdapter {

    public ContactExpandableAdapter(Context context, List groups, List selected, String pageType, ContactMode mode,
                                    View.OnClickListener groupHeaderListener, View.OnClickListener avatarListener,
                                    View.OnClickListener sendHeaderListener) {
        super(context, groups, selected, pageType, chatMode(mode), avatarListener, null,
            isSendMode(mode) ? sendHeaderListener : groupHeaderListener);
    }

    private static boolean isSendMode(ContactMode mode) {
        return mode == ContactMode.send || mode == ContactMode.sendvCard || mode == ContactMode.sendImage
            || mode == ContactMode.sendOtherVCardToThis;
    }

    private static ChatMode chatMode(ContactMode mode) {
        for (ChatMode chatMode : ChatMode.values()) {
            if (mode != null && chatMode.name().equals(mode.name())) return chatMode;
        }
        return ChatMode.normal;
    }

    public void setData(List groups) {
        setGroups(groups);
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        setOnItemLongClickListener(listener);
    }

    /** Filters by name, then sends the handler message 1 with the number of groups left as arg1. */
    public void filter(String text, Handler handler) {
        setFilter(text);
        if (handler != null) handler.obtainMessage(1, getGroupCount(), 0).sendToTarget();
    }
}
