package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import app.model2.SortableEntry;
import app.store.MessageDao;

/** The chats of the signed-in user's message store (im_msg_his, see MessageDao), each as its latest message. */
public class ChatDao {

    public static ChatDao instance;
    public Context context;

    public ChatDao(Context context) {
        this.context = context;
    }

    public static synchronized ChatDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The chats and groups of userId's store (the one open for the signed-in user), newest first. */
    public List<ChatMessage> getChatMessages(String userId) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        for (SortableEntry entry : MessageDao.getInstance(context).getChatHistory()) {
            messages.add(ChatMessage.of(entry));
        }
        return messages;
    }
}
