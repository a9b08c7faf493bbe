package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/**
 * A person the nearby search found (NearbyActivity): the account, its name and words, how far away
 * (metres), its type (0 a person; other types are marked), and whether the user's friend.
 */
public class NearbyPerson implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jid;
	private String name;
	private String detail;
	private int distance;
	private int type;
	private Boolean friend = Boolean.FALSE;
	private Boolean marked = Boolean.FALSE;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFriend(Boolean friend) {
		this.friend = friend;
	}

	public void setMarked(Boolean marked) {
		this.marked = marked;
	}
}
