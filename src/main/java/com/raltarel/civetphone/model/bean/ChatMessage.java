package com.raltarel.civetphone.model.bean;

import app.model2.SortableEntry;

/**
 * A chat of the chat list as its latest message (see MessageDao.ROOM_MAPPER): the room or
 * contact jid is id and path, the owner's name name, the content summary, the time note and the
 * unread count rank.
 */
public class ChatMessage extends SortableEntry {

    /** A copy of a chat-list row. */
    public static ChatMessage of(SortableEntry entry) {
        ChatMessage message = new ChatMessage();
        message.setId(entry.getId());
        message.setPath(entry.getPath());
        message.setName(entry.getName());
        message.setSummary(entry.getSummary());
        message.setNote(entry.getNote());
        message.setRank(entry.getRank());
        return message;
    }
}
