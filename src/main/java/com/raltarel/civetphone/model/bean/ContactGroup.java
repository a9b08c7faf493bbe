package com.raltarel.civetphone.model.bean;

import java.util.List;

/** A group of the contact list (a letter of the roster contacts, or a level of the organisation). */
public class ContactGroup extends ContactBean2 {

	public ContactGroup(String name, List<User> users) {
		super(name, users);
	}

	public List<User> getMembers() {
		return getUsers();
	}
}
