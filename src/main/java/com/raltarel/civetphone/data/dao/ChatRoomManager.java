package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.ChatGroup;
import com.raltarel.civetphone.model.bean.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import util.StringUtil;

/**
 * The chat screen's view of its chat: a room's settings and members (kept by ConferenceDao in
 * conf_info / conf_occupants) and, for one-to-one chats, the settings record made when the chat
 * opens (kept here for the session; its friend status follows the roster).
 */
public class ChatRoomManager {

    public static ChatRoomManager instance;

    /** The cached room titles (ConferenceDao's cache, keyed by room name). */
    public static Map<String, String> roomNameCache = ConferenceDao.titleCache;

    public Context context;
    public final Map<String, ChatGroup> singleChats = new HashMap<String, ChatGroup>();

    public ChatRoomManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ChatRoomManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatRoomManager(context);
        }
        return instance;
    }

    public ConferenceDao rooms() {
        return ConferenceDao.getInstance(context);
    }

    public static boolean isRoom(String jid) {
        return jid != null && jid.contains("conference");
    }

    public static String key(String jid) {
        return jid == null ? null : StringUtil.toBareJid(jid).toLowerCase();
    }

    /** The chat's settings: the stored room, or the one-to-one record; null when none. */
    public ChatGroup getChatGroup(String jid) {
        if (jid == null) {
            return null;
        }
        if (isRoom(jid)) {
            ConferenceInfo2 info = rooms().getConfInfo(StringUtil.toBareJid(jid));
            if (info == null) {
                info = rooms().getConfInfo(StringUtil.getUserPart(jid));
            }
            return ChatGroup.of(info);
        }
        ChatGroup chat = singleChats.get(key(jid));
        if (chat != null) {
            chat.setFriendStatus(isFriend(jid) ? 1 : 0);
        }
        return chat;
    }

    /** Stores a chat's settings: a room goes to conf_info, a one-to-one chat is kept here. */
    public void insertChatGroup(ChatGroup group) {
        if (group == null || group.getRoomJid() == null) {
            return;
        }
        if (group.getType() != 0 && isRoom(group.getRoomJid())) {
            rooms().insertConfInfo(group);
            return;
        }
        group.setFriendStatus(isFriend(group.getRoomJid()) ? 1 : 0);
        singleChats.put(key(group.getRoomJid()), group);
    }

    public boolean isFriend(String jid) {
        return ContacterManager.getInstance(context).findUser(StringUtil.toBareJid(jid)) != null;
    }

    /** Sets one settings column (e.g. chat_bg) of the chat. */
    public void updateField(String column, String value, String jid) {
        if (isRoom(jid)) {
            rooms().updateConfColumn(column, value, StringUtil.toBareJid(jid));
            return;
        }
        ChatGroup chat = singleChats.get(key(jid));
        if (chat != null && "chat_bg".equals(column)) {
            chat.setBackground(value);
        }
    }

    /** The room's members (conf_occupants). */
    public List<SortableItem> getChatMembers(String roomJid) {
        List<SortableItem> members = rooms().getOccupants(StringUtil.toBareJid(roomJid));
        return members == null ? new ArrayList<SortableItem>() : members;
    }

    public List<GroupMember> getGroupMembers(String roomJid) {
        List<GroupMember> members = new ArrayList<GroupMember>();
        for (SortableItem item : getChatMembers(roomJid)) {
            members.add(GroupMember.of(item));
        }
        return members;
    }

    /** Whether the signed-in user is still a member of the room. */
    public boolean isMemberOfRoom(String roomJid) {
        return rooms().isCurrentUserInConf(StringUtil.toBareJid(roomJid));
    }

    /** A member's nickname in the room (the member given by jid or user name); null when unknown. */
    public String getNickName(String roomJid, String member) {
        return rooms().getOccupantNickname(StringUtil.toBareJid(roomJid), StringUtil.getUserPart(StringUtil.toBareJid(member)));
    }

    public String getMemberNickname(String roomJid, String member) {
        return getNickName(roomJid, member);
    }

    /** The member's nickname, or the user name when the room has none. */
    public String getMemberName(String roomJid, String member) {
        String name = getNickName(roomJid, member);
        return StringUtil.isBlank(name) ? StringUtil.getUserPart(member) : name;
    }
}
