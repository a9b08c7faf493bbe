package com.raltarel.civetphone.model.bean;

import app.model2.ConferenceInfo2;

/**
 * A chat's stored settings as the chat screen reads them: for a room its conf_info row (see
 * ConferenceInfo2: the room jid is id, the name subject, the background chat_bg and the hidden
 * flag the ishidden column, which ConferenceInfo2 carries as unread); for a one-to-one chat (type
 * 0) the record ChatRoomManager keeps for it. friendStatus is 1 when the chat partner is a friend.
 */
public class ChatGroup extends ConferenceInfo2 {

    /** 1 a room, 0 a one-to-one chat. */
    public int type = 1;
    public int status;
    public int friendStatus;

    /** A copy of a stored room. */
    public static ChatGroup of(ConferenceInfo2 info) {
        if (info == null) {
            return null;
        }
        ChatGroup group = new ChatGroup();
        copy(info, group);
        group.type = 1;
        group.status = 1;
        return group;
    }

    /** Copies the stored settings of a chat into another record. */
    public static void copy(ConferenceInfo2 info, ConferenceInfo2 to) {
        to.id = info.id;
        to.subject = info.subject;
        to.announceDescription = info.announceDescription;
        to.occupants = info.occupants;
        to.roomOccLimit = info.roomOccLimit;
        to.toTop = info.toTop;
        to.settingTime = info.settingTime;
        to.hasNotification = info.hasNotification;
        to.saveToContacts = info.saveToContacts;
        to.nickname = info.nickname;
        to.showNickname = info.showNickname;
        to.chatBg = info.chatBg;
        to.isAdmin = info.isAdmin;
        to.lastMsgTime = info.lastMsgTime;
        to.isUsed = info.isUsed;
        to.displayType = info.displayType;
        to.unread = info.unread;
        to.admin = info.admin;
        to.note = info.note;
        to.flags = info.flags;
        to.joinState = info.joinState;
    }

    public String getRoomJid() {
        return id;
    }

    public void setRoomJid(String roomJid) {
        setId(roomJid);
    }

    public String getName() {
        return subject == null ? "" : subject;
    }

    public void setName(String name) {
        setSubject(name);
    }

    public String getBackground() {
        return chatBg;
    }

    public void setBackground(String background) {
        setChatBg(background);
    }

    /** The hidden flag (1: shown only while hidden chats are unlocked). */
    public int getHidden() {
        return unread;
    }

    public int getHideStatus() {
        return unread;
    }

    public int getState() {
        return unread;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }
}
