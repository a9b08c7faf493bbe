package com.raltarel.civetphone.model.bean;

/**
 * A mood privacy entry (friend_access_denied_info): the owner, the other user, what it is about
 * (myType, e.g. moods) and which way (setType: the user may not see the owner's, or the owner does
 * not see the user's). The same entry as GroupMemberInfo (owner ownerId, member memberId, myType
 * type, setType category).
 */
public class MoodMember extends GroupMemberInfo {

	private static final long serialVersionUID = 1L;

	public String getOwner() {
		return ownerId;
	}

	public void setOwner(String owner) {
		this.ownerId = owner;
	}

	public String getMember() {
		return memberId;
	}

	public void setMember(String member) {
		this.memberId = member;
	}

	public int getMyType() {
		return type;
	}

	public void setMyType(int myType) {
		this.type = myType;
	}

	public int getSetType() {
		return category;
	}

	public void setSetType(int setType) {
		this.category = setType;
	}
}
