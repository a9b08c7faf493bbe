package com.raltarel.civetphone.db.store;

import android.content.Context;

import java.util.List;

import app.model2.SortableEntry;
import app.store.MessageDao;

/** The chats a contact picker offers besides the contacts: the recent chats, newest first (see MessageDao). */
public class ChatDataStore {

    public List<SortableEntry> getRecentChats(Context context) {
        return MessageDao.getInstance(context).getChatHistory();
    }
}
