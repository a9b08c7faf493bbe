package com.raltarel.civetphone.app.adapter.list;

import android.content.Context;

import com.raltarel.civetphone.model.bean.ChatMessage;

import java.util.List;

/** The chat list's rows (ChatListAdapter) for chats given as their latest message. */
public class MessageListAdapter extends ChatListAdapter {

    public MessageListAdapter(Context context, List<ChatMessage> messages) {
        super(context, messages);
    }

    public void setMessages(List<ChatMessage> messages) {
        updateData(messages);
    }
}
