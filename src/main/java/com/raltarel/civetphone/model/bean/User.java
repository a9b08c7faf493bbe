/*
 * Holds one roster contact for the contact screens, passes it between components as a Parcelable,
 * and supports grouping by group name. compareTo orders by groupName ignoring case and, as a side
 * effect, clears this user's unsorted mark when it ties with another; clone copies only some of
 * the fields and resets that mark. Equality is by jid, ignoring case. Several getters near the end
 * read the same fields under other names, such as remark as the head url and avatar as the remark
 * name.
 */
package com.raltarel.civetphone.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 用户实体
 * 
 */
public class User implements Parcelable, Comparable<User> {

	public String jid;

	public String name;

	public RosterPacket.ItemType itemType;

	public String status;

	public String from;

	public String groupName;

	public int imgId;

	public int size;

	public boolean available;

	public String jobStatus = "";
	public int friendType = -1;
	public int nameType = 1;

	public int sortType = 1;

	/**
	 * Starts true and clone resets it to true. Only compareTo clears it, when the other user has
	 * the same group name, and nothing in this class sets it back.
	 */
	public boolean unsorted = true;
	
	public String avatar;
    public String remark;
    /**
     * Read order must mirror writeToParcel. itemType, imgId, size, jobStatus, friendType,
     * unsorted, blockState, section, state, phoneCount and showSection are not in the parcel, so
     * they come back at their field defaults.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User createFromParcel(Parcel source) {
            User user = new User();
            user.jid = source.readString();
            user.name = source.readString();
            user.from = source.readString();
            user.status = source.readString();
            // available travels as 1 for true and 0 for false.
            user.available = source.readInt() == 1 ? true : false;
            user.groupName = source.readString();
            user.nameType = source.readInt();
            user.sortType = source.readInt();
            user.avatar = source.readString();
            user.remark=source.readString();
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

    };

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	 public String getAvatar()
	    {
	        return avatar;
	    }

	    public void setAvatar(String avatar)
	    {
	        this.avatar = avatar;
	    }

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public int getImgId() {
		return imgId;
	}

	public void setRemark(String remark){
		this.remark = remark;
	}
	
	public String getRemark(){
		return remark;
	}
	
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNameType() {
		return nameType;
	}

	public void setNameType(int nameType) {
		this.nameType = nameType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public RosterPacket.ItemType getItemType() {
		return itemType;
	}

	public void setItemType(RosterPacket.ItemType itemType) {
		this.itemType = itemType;
	}

	@Override
	public boolean equals(Object o) {
		// Casts o without a type check and calls a method on this jid, so o must be a User and
		// this jid must be non-null; "A@Host" equals "a@host".
		return this.jid.equalsIgnoreCase(((User) o).jid);
	}

	@Override
	public User clone() {
		// Copies only available, from, groupName, imgId, jid, name, size, status and remark.
		// avatar, itemType, friendType, jobStatus, nameType, sortType and the later fields take
		// their defaults in the copy.
		User user = new User();
		user.setAvailable(this.available);
		user.setFrom(this.from);
		user.setGroupName(this.groupName);
		user.setImgId(this.imgId);
		user.setJid(this.jid);
		user.setName(this.name);
		user.setSize(this.size);
		user.setStatus(this.status);
		user.setRemark(this.remark);
		user.unsorted = true;
		return user;
	}

	@Override
	public int compareTo(User other) {
		int result = 0;
		// Both group names must be non-null. A tie clears unsorted on this user only, never on
		// other.
		int compare = groupName.compareToIgnoreCase(other.groupName);
		if (compare == 0) {
			unsorted = false;
		}
		// The raw difference is folded to -1, 0 or 1, so "B" against "a" gives 1.
		if (compare > 0)
			result = 1;
		else if (compare < 0)
			result = -1;
		else
			result = 0;
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(jid);
        dest.writeString(name);
        dest.writeString(from);
        dest.writeString(status);
        // Must match createFromParcel; available is written as 1 or 0.
        dest.writeInt(available ? 1 : 0);
        dest.writeString(groupName);
        dest.writeInt(nameType);
        dest.writeInt(sortType);
        dest.writeString(avatar);
        dest.writeString(remark);
	}

	@Override
	public String toString() {
		return "User [name=" + name + ", JID=" + jid + ", type=" + itemType
				+ ", status=" + status + ", from=" + from + ", groupName=" + groupName
				+ ", friendType=" + friendType + ", nameType=" + nameType
				+ ", imgId=" + imgId + ", size=" + size + ", available="
				+ available + ", jobStatus=" + jobStatus + "]";
	}

	/** The head image url, kept in remark. */
	public String getHeadUrl() {
		return remark;
	}

	public String getNickname() {
		return name;
	}

	/*
	 * The names the contact screens read a user under: the roster entry's full name (avatar) is the
	 * remark name, the head url is kept in remark, the friend type is the relation and the type.
	 */
	public int blockState;

	public int getBlockState() {
		return blockState;
	}

	public void setBlockState(int blockState) {
		this.blockState = blockState;
	}

	public String section = "";

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public int state = 1;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int phoneCount;

	public int getPhoneCount() {
		return phoneCount;
	}

	public void setPhoneCount(int phoneCount) {
		this.phoneCount = phoneCount;
	}

	public boolean showSection;

	public String getHeadImage() {
		return getHeadUrl();
	}

	public String getPortrait() {
		return getHeadUrl();
	}

	public String getNickName() {
		return name;
	}

	public int getRelation() {
		return friendType;
	}

	public int getType() {
		return friendType;
	}

	public String getRemarkName() {
		return avatar;
	}

	public int getRemarkStatus() {
		// 1 when avatar holds any text, otherwise 0, including when it is null.
		return avatar != null && avatar.length() > 0 ? 1 : 0;
	}

	public RosterPacket.ItemType getSubscriptionType() {
		return itemType;
	}

	public String getUsername() {
		// Returns the part before the first '@', so "user@host/res" gives "user". A null jid, or
		// one with no '@', is returned unchanged.
		return jid == null || jid.indexOf('@') < 0 ? jid : jid.substring(0, jid.indexOf('@'));
	}

	public String getGroup() {
		return groupName;
	}
}
