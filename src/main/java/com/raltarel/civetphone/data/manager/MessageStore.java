package com.raltarel.civetphone.data.manager;

import android.content.Context;

import java.util.List;

import app.model2.SortableEntry;
import app.store.MessageDao;

/** The chats of the signed-in user for the main screen's tabs (see MessageDao). */
public class MessageStore {

    public Context context;

    public MessageStore(Context context) {
        this.context = context;
    }

    /** The latest message of every chat, newest first. */
    public List<SortableEntry> getChats() {
        return MessageDao.getInstance(context).getChatHistory();
    }

    /** The unread messages of all chats. */
    public int getUnreadCount() {
        return MessageDao.getInstance(context).getTotalUnreadCount();
    }
}
