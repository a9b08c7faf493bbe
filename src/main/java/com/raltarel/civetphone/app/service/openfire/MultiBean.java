/*
 * Carries one group-room operation and its arguments as a Parcelable, with the action stored as a
 * GroupAction constant name and turned back into the enum by getAction. Several setters write into
 * fields whose names describe another use, so the field read depends on the action. writeToParcel
 * and the Parcel constructor must keep one order, with limit after roomAnnouncement and members
 * before extraInfo.
 */
package com.raltarel.civetphone.app.service.openfire;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class MultiBean implements Parcelable {

    public enum GroupAction {
        changNickName, changeSubject, leave, kickParticipant,

        setMaxUsers, addParticipant, setToTop, showNick, notification,

        kickLeaveJobMembers, changeMucOwner, changeAnnouncement, needAuth;
    }

    /**
     * changNickName remains the action when a constructor gets null.
     */
    public String action = GroupAction.changNickName.name();
    public String roomId;
    public String nickName;
    public String roomName;
    public String roomAnnouncement;
    public String extraInfo;
    /**
     * The defaults of 100 for limit and -1 for status survive the action constructors; only the
     * Parcel constructor overwrites them.
     */
    public int limit = 100;

    public String useJid;
    public int status = -1;

    /**
     * Field initialisers run before the Parcel constructor body, so this list already exists when
     * readStringList fills it in place instead of assigning a new one.
     */
    public LinkedList<String> members = new LinkedList<String>();

    /**
     * Enum.valueOf throws NullPointerException for a null action and IllegalArgumentException for
     * a name that is not a GroupAction constant.
     */
    public GroupAction getAction() {
        return GroupAction.valueOf(action);
    }

    public int getLimit() {
        return limit;
    }

    public String getNickName() {
        return nickName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getRoomAnnouncement() {
        return roomAnnouncement;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getStatus() {
        return status;
    }

    public String getUseJid() {
        return useJid;
    }

    /**
     * Returns the live list, so a caller's changes alter what later gets parcelled.
     */
    public LinkedList<String> getMembers() {
        return members;
    }

    public void setLimit(int maxUsers) {
        this.limit = maxUsers;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setExtraInfo(String info) {
        this.extraInfo = info;
    }

    public void setRoomId(String groupId) {
        this.roomId = groupId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public void setUseJid(String useJid) {
        this.useJid = useJid;
    }

    /** The room (setRoomId), the user (setUseJid) and the switch value (setStatus) under the names the settings screens use. */
    public void setRoomJid(String roomJid) {
        setRoomId(roomJid);
    }

    public void setUserJid(String userJid) {
        setUseJid(userJid);
    }

    public void setValue(int value) {
        setStatus(value);
    }

    /** The room's new name (setRoomName), the new owner (the extra info of changeMucOwner) and the members. */
    public void setSubject(String subject) {
        setRoomName(subject);
    }

    public void setNewOwnerJid(String ownerJid) {
        setExtraInfo(ownerJid);
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setJidList(LinkedList<String> jids) {
        setMembers(jids);
    }

    public void setMembers(LinkedList<String> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        // members and extraInfo are left out of this text.
        return "MultiBean [action=" + action + ", roomID=" + roomId
                + ", nickName=" + nickName + ", roomName=" + roomName
                + ", roomAnnouncement=" + roomAnnouncement + ", useJID="
                + useJid + ", status=" + status + ", limit=" + limit + "]";
    }

    public MultiBean(GroupAction action) {
        super();
        if (action != null) {
            this.action = action.name();
        }
    }

    /**
     * roomId is assigned even when null, since it has no default to keep.
     */
    public MultiBean(GroupAction action, String roomId) {
        super();
        if (action != null) {
            this.action = action.name();
        }
        this.roomId = roomId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(roomId);
        dest.writeString(nickName);
        dest.writeString(roomName);
        dest.writeString(roomAnnouncement);
        dest.writeInt(limit);
        dest.writeString(useJid);
        dest.writeInt(status);
        // writeStringList writes a count followed by each string, and the Parcel constructor reads
        // them back into members with readStringList.
        dest.writeStringList(members);
        dest.writeString(extraInfo);
    }

    public static final Parcelable.Creator<MultiBean> CREATOR = new Parcelable.Creator<MultiBean>() {
        @Override
        public MultiBean createFromParcel(Parcel in) {
            return new MultiBean(in);
        }

        @Override
        public MultiBean[] newArray(int size) {
            return new MultiBean[size];
        }
    };

    public MultiBean(Parcel in) {
        action = in.readString();
        roomId = in.readString();
        nickName = in.readString();
        roomName = in.readString();
        roomAnnouncement = in.readString();
        limit = in.readInt();
        useJid = in.readString();
        status = in.readInt();
        in.readStringList(members);
        extraInfo = in.readString();
    }

}
