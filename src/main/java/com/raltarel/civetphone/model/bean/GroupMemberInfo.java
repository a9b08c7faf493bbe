package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/** A user the owner hides (or does not want to see) moods from: owner, member, kind and category. */
public class GroupMemberInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ownerId;
	public String memberId;
	public int type;
	public int category;

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
