package com.raltarel.civetphone.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.ChatRoomInfo;
import com.raltarel.civetphone.model.bean.RoomMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import util.StringUtil;
import x1.RoomInfo;

/**
 * The group chats the user is in as the chat services hold them (ChatRoomInfo), stored as
 * ConferenceDao's conf_info / conf_occupants rows: the room is confId, the owner admin, the
 * user's role is_admin, the last history time the last message time, the state is_used.
 */
public class RoomDao {

    public static RoomDao instance;

    /** Rooms read or saved since the start, by room id. */
    public static Map<String, ChatRoomInfo> roomCache = new HashMap<String, ChatRoomInfo>();

    public Context context;

    public RoomDao(Context context) {
        this.context = context;
    }

    public static synchronized RoomDao getInstance(Context context) {
        if (instance == null) {
            instance = new RoomDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public ConferenceDao rooms() {
        return ConferenceDao.getInstance(context);
    }

    public ChatRoomInfo toRoom(ConferenceInfo2 conf) {
        if (conf == null) {
            return null;
        }
        ChatRoomInfo room = new ChatRoomInfo();
        room.setRoomId(conf.getId());
        room.setSubject(conf.getSubject());
        room.setNickname(conf.getNickname());
        room.setOwner(conf.getAdmin());
        room.setRole(conf.getIsAdmin());
        room.setRoomLimit(conf.getRoomOccLimit());
        room.setMessageNotify(conf.getHasNotification());
        room.setSendToTop(conf.getToTop());
        room.setSaveToContact(conf.getSaveToContacts());
        room.setShowNickname(conf.getShowNickname());
        room.setTime(conf.getLastMsgTime());
        room.setStatus(conf.getIsUsed());
        List<RoomMember> members = new ArrayList<RoomMember>();
        List<SortableItem> occupants = rooms().getOccupants(conf.getId());
        if (occupants != null) {
            for (SortableItem occupant : occupants) {
                RoomMember member = new RoomMember();
                member.userId = member.username = occupant.getId();
                member.jid = StringUtil.toJid(occupant.getId());
                member.nickname = occupant.getName();
                member.displayName = occupant.getAvatar();
                members.add(member);
            }
        }
        room.setMembers(members);
        return room;
    }

    public ConferenceInfo2 toConf(ChatRoomInfo room) {
        ConferenceInfo2 conf = rooms().getConfInfo(room.getRoomId());
        if (conf == null) {
            conf = new ConferenceInfo2();
            conf.setId(room.getRoomId());
        }
        if (room.getSubject() != null) {
            conf.setSubject(room.getSubject());
        }
        conf.setNickname(room.getNickname());
        conf.setAdmin(room.getOwner());
        conf.setIsAdmin(room.getRole());
        conf.setRoomOccLimit(room.getRoomLimit());
        conf.setHasNotification(room.getMessageNotify());
        conf.setToTop(room.getSendToTop());
        conf.setSaveToContacts(room.getSaveToContact());
        conf.setShowNickname(room.getShowNickname());
        conf.setIsUsed(1);
        if (room.getMembers() != null && !room.getMembers().isEmpty()) {
            List<SortableItem> occupants = new ArrayList<SortableItem>();
            for (RoomMember member : room.getMembers()) {
                SortableItem occupant = new SortableItem();
                occupant.setId(StringUtil.getUserPart(member.jid != null ? member.jid : member.userId));
                occupant.setName(member.nickname);
                occupants.add(occupant);
            }
            conf.setOccupants(occupants);
        }
        return conf;
    }

    /** Stores (or updates) a room the user joined, with its members. */
    public void saveRoom(ChatRoomInfo room) {
        if (room == null || room.getRoomId() == null) {
            return;
        }
        rooms().upsertConfAndOccupants(toConf(room));
        roomCache.put(room.getRoomId(), room);
    }

    /** The stored room, or null. */
    public ChatRoomInfo getRoomById(String roomId) {
        if (roomId == null) {
            return null;
        }
        ChatRoomInfo room = roomCache.get(roomId);
        if (room == null) {
            room = toRoom(rooms().getConfInfo(roomId));
            if (room != null) {
                roomCache.put(roomId, room);
            }
        }
        return room;
    }

    /** A room's join settings: verification (needAuth) and whether the user owns it. */
    public RoomInfo getRoom(String roomId) {
        ConferenceInfo2 conf = rooms().getConfInfo(StringUtil.toBareJid(roomId));
        if (conf == null) {
            return null;
        }
        RoomInfo info = new RoomInfo();
        info.setVerifyMode(conf.getFlags());
        info.setOwnerFlag(conf.getIsAdmin());
        return info;
    }

    /** The rooms in use, to join after connecting. */
    public List<ChatRoomInfo> getPendingRooms() {
        List<ChatRoomInfo> list = new ArrayList<ChatRoomInfo>();
        List<ConferenceInfo2> confs = rooms().getActiveConfs();
        if (confs != null) {
            for (ConferenceInfo2 conf : confs) {
                list.add(toRoom(conf));
            }
        }
        return list;
    }

    public List<ChatRoomInfo> getRoomList() {
        return getPendingRooms();
    }

    /** The stored room with its members (as getRoomById), or null. */
    public ChatRoomInfo getRoomInfo(String roomId) {
        return getRoomById(roomId);
    }

    /** The room's members (RoomMember), an empty list when the room is not stored. */
    public List<RoomMember> getMembers(String roomId) {
        ChatRoomInfo room = getRoomById(roomId);
        return room == null || room.getMembers() == null ? new ArrayList<RoomMember>() : room.getMembers();
    }

    /** Sets one column of the stored room (e.g. "subject") and drops its cached copy. */
    public void updateRoomField(String column, String value, String roomId) {
        rooms().updateConfColumn(column, value, roomId);
        roomCache.remove(roomId);
    }
}
