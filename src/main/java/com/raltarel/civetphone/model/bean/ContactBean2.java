package com.raltarel.civetphone.model.bean;

import java.util.List;

import app.model2.UserGroup;

/**
 * A row of the contact pages: a letter or organisation group with its users, or a single contact
 * (then the name is the contact's, with its jid and phone).
 */
public class ContactBean2 extends UserGroup {

	public String jid;
	public String phone;

	public ContactBean2(String name, List<User> users) {
		super(name, users);
	}

	/** The group's letter (or title). */
	public String getLetter() {
		return getName();
	}

	public String getWord() {
		return getName();
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
