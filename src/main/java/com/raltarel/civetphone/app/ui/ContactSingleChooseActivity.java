/*
 * Lets the user pick one person and hands that person's jid back to the caller as a one-entry
 * "invited_users" list with result code 100, the code PhoneMettingActivity.onActivityResult checks
 * for. On create, two expandable lists, phone-book contacts and chat-group members, are filled
 * from ContactCache and kept fully expanded. The radio buttons swap between the two lists through
 * switchChooseType. Touching a letter on the side bar moves the contact list to the first name in
 * that section, and sectionOf decides the section for both the bar's letters and the names.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.ContactCache;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.IdentityUtils;
import com.raltarel.view.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ContactSingleChooseActivity extends BaseTopBarActivity implements
		View.OnClickListener {

	private ActionSheet actionSheet;

	// *****************************************************
	// 好友列表
	// *****************************************************

	// 私人联系人列表
	ExpandableListView privateContactList;
	// 常用群组列表
	private ExpandableListView groupContactList;

	private com.raltarel.civetphone.app.adapter.contact.GroupContactAdapter groupAdapter;

	private com.raltarel.civetphone.app.adapter.contact.PrivateContactAdapter privateAdapter;

	private String title;

	private ChooseType chooseType = ChooseType.PRIVATE;

	private EditText searchEdit;

	/**
	 * Twenty-seven sections, "#" then A to Z: the same values sectionOf can return, so each
	 * touched letter can match a name.
	 */
	private String[] sectionLetters = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	private RadioGroup chooseTypeGroup;
	private RadioButton privateRadio;
	private RadioButton groupRadio;

	// 从ContactCache中取联系人名称
	List nameList = new ArrayList();

	SideBar sideBar;

	TextView hintView;

	/**
	 * Expands every group of the adapter in order; a null adapter or list does nothing. Together
	 * with ContactGroupClickListener consuming group taps, groups never collapse.
	 */
	private static void expandAllGroups(
			BaseExpandableListAdapter explistAdapter,
			ExpandableListView explist) {
		if (explistAdapter != null) {
			for (int i = 0, count = explistAdapter.getGroupCount(); i < count; i++)
				if (explist != null)
					explist.expandGroup(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903142);

		// selectedPhones lives on the app context and outlives this screen; PhoneMettingActivity
		// adds whatever it holds as invited phones, so it is emptied before a new choice.
		getAppContext().selectedPhones.clear();

		chooseTypeGroup = (RadioGroup) findViewById(R.id.main_top_navigation_menu);
		privateRadio = (RadioButton) findViewById(R.id.private_main_tab_contact);
		groupRadio = (RadioButton) findViewById(R.id.group_main_tab_contact);
		
		hintView = (TextView) findViewById(R.id.dialog_hint);
		hintView.setVisibility(View.INVISIBLE);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		sideBar.setVisibility(View.VISIBLE);
		
		//获取搜索框
		searchEdit = (EditText) findViewById(R.id.contact_search_edit);
		
		// **********************************************************
		// 好友列表
		// **********************************************************

		privateContactList = (ExpandableListView) findViewById(R.id.private_expand_list);
		groupContactList = (ExpandableListView) findViewById(R.id.group_expand_list);

		// 不显示列表前面的小箭头
		privateContactList.setGroupIndicator(null);
		groupContactList.setGroupIndicator(null);

		privateContactList.setOnGroupClickListener(new ContactGroupClickListener(this));

		// 将联系人从ContactCache中取出，名称放入nameList
		nameList.clear();

		List<ContactBean2> myPrivateContactBeans = new ArrayList<ContactBean2>();
		// Reloaded first so both lists reflect the current cache; a null private or group list
		// just leaves its list empty.
		ContactCache.reload(this);

		if (ContactCache.privateContacts != null) {
			//遍历通讯录获取的个人联系人list，
			for (ContactBean2 contact : (List<ContactBean2>) ContactCache.privateContacts) {
				myPrivateContactBeans.add(contact);
				nameList.add(contact.getName());
			}
		}

		//设置通讯录adapter
		privateAdapter = new com.raltarel.civetphone.app.adapter.contact.PrivateContactAdapter(context,	myPrivateContactBeans);
		privateContactList.setAdapter(privateAdapter);

		//设置字母条
		sideBar.setShowString(sectionLetters);
		// Run after setAdapter, since expanding needs the adapter's group count.
		expandAllGroups(privateAdapter, privateContactList);

		List<ContactBean2> myGroupContactBeans = new ArrayList<ContactBean2>();
		if (ContactCache.groupContacts != null) {
			for (ContactBean2 contact : (List<ContactBean2>) ContactCache.groupContacts) {
				myGroupContactBeans.add(contact);
			}
		}

		groupAdapter = new com.raltarel.civetphone.app.adapter.contact.GroupContactAdapter(context,myGroupContactBeans);
		groupContactList.setAdapter(groupAdapter);

		// 设置顶部导航条的控件
		initTopBar("");

		sideBar.setOnLetterTouchListener(new ContactLetterTouchListener(this));

		// 设置顶部导航条Radio的监听
		privateRadio.setOnClickListener(this);
		groupRadio.setOnClickListener(this);

		//设置搜搜框监听
		searchEdit.setOnClickListener(this);

		// **********************************************************
		// 好友列表
		// **********************************************************
		privateContactList.setOnChildClickListener(new PrivateContactClickListener(this));
		groupContactList.setOnChildClickListener(new GroupContactClickListener(this));

		showTitle(title);

		context=this;
		identity = IdentityUtils.buildIdentity(AccountUtils.getLoginConfig(context, false).loginId,AccountUtils.getLoginConfig(context, false).domain);
		actionSheet = new ActionSheet(this);
		
	}

	/**
	 * 初始化顶部导航条标题
	 * 
	 * @param title
	 */
	@Override
	public void initTopBar(String title) {
		// 顶部导航条
		backButton = (ImageButton) findViewById(R.id.btn_menu);
		// Only the title is optional here: the back button found just before is assumed present,
		// and its clicks go to onClick, where btn_menu finishes without setting a result.
		titleView = (TextView) findViewById(R.id.tv_title);
		if (titleView != null && title != null) {
			titleView.setText(title);
		}

		// 设置按钮事件监听
		backButton.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 * 
	 * @param Title
	 */
	private void showTitle(String Title) {
		// Outside app mode 1 the radio group is shown with the given title; in mode 1 the title is
		// cleared and the radio matching chooseType is checked, so the bar reflects the list on
		// screen.
		if (AppContext.appMode != 1) {
			chooseTypeGroup.setVisibility(View.VISIBLE);
			titleView.setText(Title);
		} else {
			switch (chooseType) {
			case PRIVATE:
				chooseTypeGroup.setVisibility(View.VISIBLE);
				privateRadio.setChecked(true);
				titleView.setText("");
				break;
			case GROUP:
				chooseTypeGroup.setVisibility(View.VISIBLE);
				groupRadio.setChecked(true);
				titleView.setText("");
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// **********************************************************
	// 顶部导航条点击事件
	// **********************************************************
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_menu:
			// Back closes the picker without a result, so the caller receives the default canceled
			// result.
			finish();
			break;
		case R.id.private_main_tab_contact:
			switchChooseType(ChooseType.PRIVATE);
			break;
		case R.id.group_main_tab_contact:
			switchChooseType(ChooseType.GROUP);
			break;
		default:
			break;
		}

	}

	/**
	 * Only the private list has a side bar, since only it is indexed by letter. Either way the
	 * keyboard closes and the search text is cleared before showTitle updates the bar.
	 */
	private void switchChooseType(ChooseType type) {
		chooseType = type;

		switch (type) {
		case PRIVATE:
			// 显示“联系人”
			privateContactList.setVisibility(View.VISIBLE);
			groupContactList.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			closeInput(searchEdit);
			searchEdit.setText("");
			break;
		case GROUP:
			// 显示“群组”
			privateContactList.setVisibility(View.GONE);
			groupContactList.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
			closeInput(searchEdit);
			searchEdit.setText("");
			break;
		default:
			break;
		}
		
		searchEdit.setOnClickListener(this);
		
		showTitle(title);

	}

	private String identity;

	/** Which list is shown: the phone book's contacts or the members of the chat groups. */
	enum ChooseType {
		PRIVATE, GROUP
	}

	/** Result code the phone meeting screen reads the choice under. */
	static final int CHOOSE_RESULT_CODE = 100;

	/** First letter of a name as the side bar shows it: A-Z, or "#" for anything else. */
	static String sectionOf(String name) {
		// Examples: "bob" gives "B" and "Ann" gives "A", while "7up", a name starting with a
		// non-Latin letter, null and the empty string all give "#".
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** Every group stays expanded: a tap on a group header does nothing. */
	static class ContactGroupClickListener implements ExpandableListView.OnGroupClickListener {
		ContactGroupClickListener(ContactSingleChooseActivity activity) {
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the tap, so the list never collapses or expands the group
			// itself.
			return true;
		}
	}

	/** Shows the touched letter and moves the contact list to the first name under it. */
	static class ContactLetterTouchListener implements SideBar.SideBarListener {
		private final ContactSingleChooseActivity activity;

		ContactLetterTouchListener(ContactSingleChooseActivity activity) {
			this.activity = activity;
		}

		/**
		 * Scans groups and their children in order and stops at the first User whose name falls in
		 * the letter's section. Non-User children are skipped, and a letter with no match leaves
		 * the list where it was. Only the private list is searched.
		 */
		@Override
		public void onLetterTouch(String letter, int index) {
			activity.hintView.setText(letter);
			activity.hintView.setVisibility(View.VISIBLE);
			BaseExpandableListAdapter adapter = activity.privateAdapter;
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					Object child = adapter.getChild(g, c);
					if (child instanceof User && sectionOf(((User) child).getName()).equals(letter)) {
						// Passing true expands the group if needed so the child can be shown.
						activity.privateContactList.setSelectedChild(g, c, true);
						return;
					}
				}
			}
		}

		@Override
		public void onActionUp() {
			// The letter hint shows only while a finger is on the bar.
			activity.hintView.setVisibility(View.INVISIBLE);
		}
	}

	/** A contact: handed back as the invited user. */
	static class PrivateContactClickListener implements ExpandableListView.OnChildClickListener {
		private final ContactSingleChooseActivity activity;

		PrivateContactClickListener(ContactSingleChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			User contact = (User) activity.privateAdapter.getChild(groupPosition, childPosition);
			ArrayList<String> users = new ArrayList<String>();
			users.add(contact.getJid());
			// The jid travels as a one-element list under "invited_users", the shape
			// PhoneMettingActivity reads, and the screen closes at once.
			activity.setResult(CHOOSE_RESULT_CODE, new Intent().putStringArrayListExtra("invited_users", users));
			activity.finish();
			return true;
		}
	}

	/** A chat group member: handed back as the invited user. */
	static class GroupContactClickListener implements ExpandableListView.OnChildClickListener {
		private final ContactSingleChooseActivity activity;

		GroupContactClickListener(ContactSingleChooseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			User contact = (User) activity.groupAdapter.getChild(groupPosition, childPosition);
			// Returning false leaves a tap on a row with no member to the list's default handling
			// and keeps the screen open.
			if (contact == null) {
				return false;
			}
			ArrayList<String> users = new ArrayList<String>();
			users.add(contact.getJid());
			activity.setResult(CHOOSE_RESULT_CODE, new Intent().putStringArrayListExtra("invited_users", users));
			activity.finish();
			return true;
		}
	}
}
