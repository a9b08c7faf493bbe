package com.raltarel.civetphone.app.service;

import android.content.Context;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.model.bean.ContactGroup;
import com.raltarel.civetphone.model.bean.User;

import java.util.ArrayList;
import java.util.List;

import app.model2.ConferenceInfo2;
import app.model2.UserGroup;
import app.store.ConferenceDao;
import app.store.ContactDao;
import app.store.ContacterManager;

/**
 * The contact pages' lists, read from the stored contacts when a page becomes active: the roster
 * contacts grouped by letter, the organisation's groups, the contacts and the group chats one by
 * one. Every element is a ContactBean2 (a group, or a single contact).
 */
public class ContactCache {

	public static List privateGroups;
	public static List organizationGroups;
	public static List secondPageGroups;
	public static List contacts;
	public static List privateContacts;
	public static List groups;
	public static List groupContacts;

	public static boolean listening;
	public static boolean pageActive;

	/** The contact service's cache: reads the lists at once. */
	public ContactCache(Context context) {
		reload(context);
	}

	/** A contact page starts (true) or stops (false) showing the lists; starting reloads them. */
	public static void setListening(boolean listening) {
		ContactCache.listening = listening;
		if (listening) {
			reload(AppContext.getAppContext());
		}
	}

	public static void setPageActive(boolean active) {
		ContactCache.pageActive = active;
		if (active) {
			reload(AppContext.getAppContext());
		}
	}

	public static synchronized void reload(Context context) {
		List<ContactBean2> letters = new ArrayList<ContactBean2>();
		ContactDao contactDao = ContactDao.getInstance(context);
		for (String letter : contactDao.getGroupNames()) {
			letters.add(new ContactGroup(letter, contactDao.getContactsInGroup(letter)));
		}
		List<ContactBean2> organisation = new ArrayList<ContactBean2>();
		for (UserGroup group : ContacterManager.getInstance(context).getAllOrgContacts()) {
			organisation.add(new ContactGroup(group.getName(), group.getUsers()));
		}
		List<ContactBean2> people = new ArrayList<ContactBean2>();
		for (User user : ContacterManager.getInstance(context).getAllPrivateContacts()) {
			List<User> one = new ArrayList<User>();
			one.add(user);
			ContactBean2 contact = new ContactBean2(user.getName(), one);
			contact.setJid(user.getJid());
			people.add(contact);
		}
		List<ContactBean2> rooms = new ArrayList<ContactBean2>();
		for (ConferenceInfo2 room : ConferenceDao.getInstance(context).getActiveConfs()) {
			ContactBean2 group = new ContactBean2(room.getSubject(), new ArrayList<User>());
			group.setJid(room.getId());
			rooms.add(group);
		}
		privateGroups = letters;
		organizationGroups = organisation;
		secondPageGroups = organisation;
		contacts = people;
		privateContacts = people;
		groups = rooms;
		groupContacts = rooms;
	}
}
