/*
 * Runs a contact picker: the private list is built from ContactCache.contacts, the group list from
 * ContactCache.groups, and the label list from typed searches or from a label's member screen.
 * Taps on contacts go through toggle and deselect, which keep the static selectedNames and
 * chosenNames lists and the row of chips in step. setMode picks which list, side bar, label chips
 * and tab bar are visible, and updateTitle follows it. On confirm, a single pick opens a chat at
 * once; otherwise SelectedUsersThread creates or fills a room off the main thread, and UiHandler
 * then opens the chat or shows a failure toast.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Context;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;

import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.model.bean.User;

import java.util.Locale;

import selrano.config.AppConstant;
import util.StringUtil;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.contact.GroupContactAdapter;
import com.raltarel.civetphone.app.adapter.contact.LabelContactAdapter;
import com.raltarel.civetphone.app.adapter.contact.PrivateContactAdapter;
import com.raltarel.civetphone.app.service.ContactCache;
import com.raltarel.civetphone.app.service.openfire.IContactService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.BaseTopBarActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.LabelMemberFragmentActivity;
import com.raltarel.civetphone.data.dao.LabelDao;
import com.raltarel.civetphone.db.store.ChatDataStore;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.IdentityUtils;
import com.raltarel.view.widget.FlowLayout;
import com.artifex.wmv.Util;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.civetphone.view.widget.SelectedChipView;
import com.raltarel.view.widget.SideBar;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 基础联系人界面
 */
public class ContactBaseActivity extends BaseTopBarActivity implements OnClickListener {
	/**
	 * Static, so the selection is shared by every instance of this screen. onCreate clears the
	 * three lists and this map.
	 */
	public static HashMap selectedChips = new HashMap();
	/**
	 * Every jid counted against roomLimit: users passed in, cancelable users, and picks made here
	 * or on the label member screen.
	 */
	public static ArrayList selectedNames = new ArrayList();
	/**
	 * Jids that can be taken out again and that confirm sends on; users passed in as "userlist"
	 * are never put here.
	 */
	public static ArrayList chosenNames = new ArrayList();
	/**
	 * In the shown code this list is only ever cleared, in onCreate.
	 */
	public static ArrayList pendingNames = new ArrayList();

	/**
	 * Handed to the side bar; LetterTouchListener compares the touched letter with each
	 * private-list section's getWord().
	 */
	private String[] indexLetters = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	SearchEditText searchEdit;
	ImageView searchIcon;
	private RadioGroup modeRadioGroup;
	private RadioButton privateRadio;
	private RadioButton groupRadio;
	TextView letterHintView;
	SideBar sideBar;

	LinearLayout labelContainer;
	private FlowLayout labelFlowLayout;
	private LinearLayout tabBar;
	private HorizontalScrollView selectedScrollView;
	private LinearLayout selectedContainer;
	private Button confirmButton;
	private RelativeLayout selectedPanel;

	ExpandableListView privateList;
	private ExpandableListView groupList;
	ExpandableListView labelList;
	PrivateContactAdapter privateAdapter;
	GroupContactAdapter groupAdapter;
	LabelContactAdapter labelAdapter;

	/**
	 * Filled from the "userlist" extra; toggle ignores these jids, so they can be neither picked
	 * nor removed. It stays null when the intent carries no extras, and toggle allows for that.
	 */
	public ArrayList initialUsers;
	/**
	 * From "can_cancle_userlist"; readIntentExtras puts these into both static lists, so they
	 * start selected but can be deselected.
	 */
	private ArrayList cancelableUsers;
	public ActionSheet dialogManager;
	public ChatDataStore dataManager;
	public String title;
	public String myName;
	public int hasLimit; // 是否有人数限制
	/**
	 * Read only when hasLimit is 1, defaulting to 30; toggle refuses a new pick once selectedNames
	 * already holds this many.
	 */
	public int roomLimit; // 群人数限制
	List contactNames = new ArrayList();
	/**
	 * An empty value means confirm creates a new room; otherwise the picks are added to this room,
	 * and even zero or one pick goes to SelectedUsersThread.
	 */
	String roomId = "";
	boolean isPending = false;
	String lastRequestNum = "";
	/**
	 * Copied into lastRequestNum only when the extra is non-empty.
	 */
	String requestNum = "";
	String messageFromWebView = "";
	String publicId;
	/**
	 * A value of 1 makes restoreSelected add myName to the selection; confirm strips myName again
	 * before deciding what to do.
	 */
	int contactType = 0;
	/**
	 * When the "hasOrg" extra is not 1, updateTitle always hides the mode radios.
	 */
	private int hasOrg = 1;
	/**
	 * Assigned first thing in setMode, so the text watcher and touch listener see the new mode
	 * while setMode runs.
	 */
	ContactMode mode = ContactMode.PRIVATE;

	/**
	 * Every listener holds this activity and calls back into its package-private members.
	 */
	private OnClickListener iconClickListener = new PrivateListClickListener(this);
	OnTouchListener searchTouchListener = new SearchTouchListener(this);
	OnClickListener chipClickListener = new ChipClickListener(this);
	/**
	 * Built on the main looper, so SelectedUsersThread can post its result here from its own
	 * thread.
	 */
	Handler handler = new UiHandler(this);

	/**
	 * Set and cleared by OpenServiceConnection; bindOpenService binds only while this is null.
	 */
	IContactService openfireClient = null;
	/**
	 * Set from bindService's result and checked by onDestroy to decide whether to unbind.
	 */
	private boolean serviceBound = false;

	ServiceConnection serviceConnection = new OpenServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_chat_select);
		// The lists and chip map are static, so they would still hold the last screen's selection
		// unless cleared before readIntentExtras and restoreSelected refill them.
		selectedNames.clear();
		chosenNames.clear();
		pendingNames.clear();
		selectedChips.clear();

		// Own jid, built from the stored account's user name and domain; used by restoreSelected
		// and removed in confirm.
		myName = IdentityUtils.buildUserId(AccountUtils.getAccount(context, false).userName, AccountUtils.getAccount(context, false).domain);
		// Order matters: readIntentExtras sets the confirm button and initialUsers on bound views,
		// loadContacts hands initialUsers to the adapters and adds chips, and updateTitle needs
		// the titleView that initTopBar finds.
		bindViews();
		readIntentExtras();
		loadContacts();
		initTopBar("");
		setListeners();
		updateTitle(title);
		bindOpenService();
		context = this;
		dataManager = new ChatDataStore();
		dialogManager = new ActionSheet(this);
	}

	/**
	 * Rebuilds all three adapters from ContactCache, then adds the label chips and the chips for
	 * the starting selection.
	 */
	public final void loadContacts() {
		contactNames.clear();

		List privates = new ArrayList();
		// With no cached contacts the private list and the side bar still get set up, just with no
		// sections.
		if (ContactCache.contacts != null) {
			for (ContactBean2 contactBean : (List<ContactBean2>) ContactCache.contacts) {
				privates.add(contactBean);
				contactNames.add(contactBean.getName());
			}
		}

		privateAdapter = new PrivateContactAdapter(this.context, privates,initialUsers);
		privateList.setAdapter(privateAdapter);
		sideBar.setShowString(indexLetters);
		// Each letter section opens at once, and PrivateGroupClickListener stops it from being
		// collapsed.
		expandAllGroups(privateAdapter, privateList);
		
		
		List groups = new ArrayList();
		if (ContactCache.groups != null) {
			for (ContactBean2 chatRoomBean : (List<ContactBean2>) ContactCache.groups) {
				groups.add(chatRoomBean);
			}
		}

		groupAdapter = new GroupContactAdapter(this.context, groups,initialUsers);
		groupList.setAdapter(groupAdapter);
		
		
		// The label list starts empty; search replaces its adapter as text is typed.
		ArrayList labels = new ArrayList();

		labelAdapter = new LabelContactAdapter(this.context, labels,initialUsers);
		labelList.setAdapter(labelAdapter);

		addLabelChips();
		restoreSelected();
	}

	private void addLabelChips() {
		// One tappable chip per stored label name; the tag holds the name so onClick's default
		// branch can read it back.
		List labels = LabelDao.getInstance(context).getLabelNames();

		for (Iterator iterator = labels.iterator(); iterator.hasNext();) {
			String groupName = (String) iterator.next();
			TextView nameChip = new TextView(context);
			nameChip.setText(groupName);
			nameChip.setTag(groupName);
			nameChip.setTextColor(Color.BLACK);
			nameChip.setBackgroundResource(R.drawable.chat_text_view);

			int paddingLeft = 10;
			int paddingTop = 5;
			// Ten dp on the left and right and five dp on the top and bottom, each converted to
			// pixels for the current screen.
			nameChip.setPadding(Util.dpToPx(getResources(), paddingLeft), Util.dpToPx(getResources(), paddingTop), Util.dpToPx(getResources(), paddingLeft), Util.dpToPx(getResources(),
					paddingTop));
			// This activity's onClick receives the tap; the chip's id matches none of its cases,
			// so it falls to the branch that opens the label member screen.
			nameChip.setOnClickListener(this);
			labelFlowLayout.addView(nameChip);
		}
	}

	private void restoreSelected() {
		// A type of 1 puts the user's own jid into the selection, so their own chip shows.
		if (contactType == 1) {
			selectedNames.add(myName);
			chosenNames.add(myName);
		}
		// chosenNames already holds the cancelable users from readIntentExtras, so each of them,
		// plus myName when added, gets a chip here.
		if (chosenNames.size() > 0) {
			for (Iterator iterator = chosenNames.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				updateSelectedChip(true, name);
			}
		}
	}

	/**
	 * A null adapter does nothing; a null list runs the loop but expands nothing.
	 */
	static void expandAllGroups(BaseExpandableListAdapter simpleExpandableListAdapter, ExpandableListView mContactList) {
		if (simpleExpandableListAdapter != null) {
			for (int i = 0; i < simpleExpandableListAdapter.getGroupCount(); i++) {
				if (mContactList != null) {
					mContactList.expandGroup(i);
				}
			}
		}
	}

	public final void bindViews() {
		modeRadioGroup = (RadioGroup) findViewById(R.id.mode_radioGroup);
		privateRadio = (RadioButton) findViewById(R.id.private_radio);
		groupRadio = (RadioButton) findViewById(R.id.group_radio);

		letterHintView = (TextView) findViewById(R.id.dialog_text);
		// Hidden until the side bar is touched; LetterTouchListener shows and hides it.
		letterHintView.setVisibility(View.INVISIBLE);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setVisibility(View.VISIBLE);
		searchEdit = (SearchEditText) findViewById(R.id.filter_edit);
		searchEdit.setVisibility(View.VISIBLE);
		searchIcon = (ImageView) findViewById(R.id.searchIcon);
		// The search icon switches between label search and the private list.
		searchIcon.setOnClickListener(iconClickListener);

		labelContainer = (LinearLayout) findViewById(R.id.filter_layout);
		labelFlowLayout = (FlowLayout) findViewById(R.id.fl_labels);

		tabBar = (LinearLayout) findViewById(R.id.tabBar);
		selectedScrollView = (HorizontalScrollView) findViewById(R.id.selected_scroll);
		selectedContainer = (LinearLayout) findViewById(R.id.selected_container);

		privateList = (ExpandableListView) findViewById(R.id.private_list);
		groupList = (ExpandableListView) findViewById(R.id.group_list);
		labelList = (ExpandableListView) findViewById(R.id.label_list);

		selectedPanel = (RelativeLayout) findViewById(R.id.selected_panel);
		confirmButton = (Button) findViewById(R.id.button_ok);
		// Hidden here; readIntentExtras then shows it unless the "boolean" extra is false.
		confirmButton.setVisibility(View.GONE);

		privateList.setGroupIndicator(null);
		groupList.setGroupIndicator(null);
		labelList.setGroupIndicator(null);

		// Group clicks on the private and label lists are consumed, so their sections stay open.
		privateList.setOnGroupClickListener(new PrivateGroupClickListener(this));
		labelList.setOnGroupClickListener(new LabelGroupClickListener(this));
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param title
	 */
	@Override
	public void initTopBar(String title) {
		// onCreate passes an empty title; updateTitle sets the real one afterwards.
		backButton = (ImageButton) findViewById(R.id.setting_back_button);
		titleView = (TextView) findViewById(R.id.setting_title);
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
		backButton.setOnClickListener(this);
	}

	public final void updateTitle(String title) {
		// The radios show only when AppContext.orgMode and hasOrg are both 1 and the mode is not
		// LABEL; e.g. an intent with hasOrg 0 always gets the plain title and no radios.
		if (AppContext.orgMode == 1 && hasOrg == 1) {
			switch (mode) {
			case PRIVATE:
				modeRadioGroup.setVisibility(View.VISIBLE);
				privateRadio.setChecked(true);
				titleView.setText("");
				break;
			case GROUP:
				modeRadioGroup.setVisibility(View.VISIBLE);
				groupRadio.setChecked(true);
				titleView.setText("");
				break;
			case LABEL:
				modeRadioGroup.setVisibility(View.GONE);
				titleView.setText(title);
				break;
			}
		} else {
			modeRadioGroup.setVisibility(View.GONE);
			titleView.setText(title);
		}
	}

	/**
	 * Child taps on the private and label lists both go through toggle, while a tap on the group
	 * list opens that chat straight away.
	 */
	public final void setListeners() {
		sideBar.setOnLetterTouchListener(new LetterTouchListener(this));
		privateRadio.setOnClickListener(this);
		groupRadio.setOnClickListener(this);
		labelList.setOnChildClickListener(new LabelChildClickListener(this));
		privateList.setOnChildClickListener(new PrivateChildClickListener(this));
		groupList.setOnChildClickListener(new GroupChildClickListener(this));
		selectedPanel.setOnClickListener(new SelectedPanelClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnTouchListener(searchTouchListener);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 is handled; its "select" list holds jids to add to the selection.
		if (resultCode == 200) {
			// This local list hides the static field of the same name, which is why the additions
			// below go through the class name.
			List chosenNames = data.getStringArrayListExtra("select");
			if (chosenNames != null) {
				for (Iterator iterator = chosenNames.iterator(); iterator.hasNext();) {
					String chosenName = (String) iterator.next();
					updateSelectedChip(true, chosenName);
					// Each added jid brings the screen back to the private list, whose adapter is
					// then refreshed.
					switch (mode) {
					case PRIVATE:
						privateAdapter.notifyDataSetChanged();
						break;
					case GROUP:
						setMode(ContactMode.PRIVATE);
						privateAdapter.notifyDataSetChanged();
						break;
					case LABEL:
						setMode(ContactMode.PRIVATE);
						privateAdapter.notifyDataSetChanged();
						break;
					}
					// These picks are added straight to both lists, without going through toggle's
					// limit and initialUsers checks.
					ContactBaseActivity.selectedNames.add(chosenName);
					ContactBaseActivity.chosenNames.add(chosenName);
				}
			}
		}
	}

	/**
	 * Selecting a jid that already has a chip replaces it with a new chip at the end of the row;
	 * deselecting a jid with no chip does nothing.
	 */
	private void updateSelectedChip(boolean isSelected, String contactName) {
		if (isSelected) {
			if (!selectedChips.containsKey(contactName)) {
				SelectedChipView chip = new SelectedChipView(context, contactName, chipClickListener);
				selectedChips.put(contactName, chip);
				selectedContainer.addView(chip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				SelectedChipView chip = (SelectedChipView) selectedChips.get(contactName);
				selectedContainer.removeView(chip);
				selectedChips.remove(contactName);
				chip = new SelectedChipView(context, contactName, chipClickListener);
				selectedChips.put(contactName, chip);
				selectedContainer.addView(chip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} else {
			if (selectedChips.containsKey(contactName)) {
				SelectedChipView chip = (SelectedChipView) selectedChips.get(contactName);
				selectedContainer.removeView(chip);
				selectedChips.remove(contactName);
			}
		}
		// Scrolls the chip row to its right end, where the newest chip is.
		selectedScrollView.fullScroll(View.FOCUS_RIGHT);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unbinds whenever a bind was made, connected or not.
		if (serviceBound) {
			serviceBound = false;
			unbindService(serviceConnection);
		}
		// The chip views belong to this activity, so the static map is emptied along with it.
		selectedChips.clear();
	}

	public final void readIntentExtras() {
		Intent intent = this.getIntent();
		// Defaults to true, so the confirm button shows unless the caller passes false.
		boolean showConfirmBox = intent.getBooleanExtra("boolean", true);
		if (!showConfirmBox) {
			confirmButton.setVisibility(View.GONE);
		} else {
			confirmButton.setVisibility(View.VISIBLE);
		}
		Bundle bl = intent.getExtras();
		// With no extras bundle, initialUsers, cancelableUsers and title all keep their defaults,
		// and no limit is read.
		if (bl != null) {
			if (bl.getStringArrayList("userlist") != null) {
				initialUsers = bl.getStringArrayList("userlist");
			} else {
				initialUsers = new ArrayList();
			}
			if (bl.getStringArrayList("can_cancle_userlist") != null) {
				cancelableUsers = bl.getStringArrayList("can_cancle_userlist");
			} else {
				cancelableUsers = null;
			}
			if (bl.getString("requestNum") != null) {
				requestNum = bl.getString("requestNum");
			}
			if (bl.getString("messageFromWbeView") != null) {
				messageFromWebView = bl.getString("messageFromWbeView");
			}
			if (!"".equals(requestNum)) {
				lastRequestNum = requestNum;
			}
			if (bl.getString("publicId") != null) {
				publicId = bl.getString("publicId");
			}
			// Users passed in count towards the limit, but they stay out of chosenNames, so they
			// cannot be deselected and confirm does not send them.
			for (int i = 0; i < initialUsers.size(); i++) {
				ContactBaseActivity.selectedNames.add((String) initialUsers.get(i));
			}
			// Cancelable users go into both lists: they count towards the limit, get chips in
			// restoreSelected, can be deselected, and are sent on confirm.
			if (cancelableUsers != null) {
				for (int i = 0; i < cancelableUsers.size(); i++) {
					ContactBaseActivity.chosenNames.add((String) cancelableUsers.get(i));
					ContactBaseActivity.selectedNames.add((String) cancelableUsers.get(i));
				}
			}
			if (bl.getString("roomid") != null) {
				roomId = bl.getString("roomid");
			}
			// Only a value of 1 turns on the limit; any other value leaves roomLimit unread.
			hasLimit = bl.getInt("haslimit", 0);
			if (hasLimit == 1) {
				roomLimit = bl.getInt("roomlimit", 30);
			}
			this.contactType = bl.getInt("type", 0);
			this.hasOrg = bl.getInt("hasOrg", 1);
			// Falls back to the "select contact" string when the caller gives no title.
			title = bl.getString("title", getResources().getString(R.string.string_selectcontact));
		}
	}

	// 打开与该联系人的聊天界面并关闭当前界面
	private void openChat(String to) {
		// Used for a single pick in confirm, for a tap on the group list, and by UiHandler once a
		// room is ready; any open progress dialog is dismissed before this screen finishes.
		Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
		chatIntent.putExtra("to", to);
		startActivity(chatIntent);
		dismissDialog();
		finish();
	}

	private void startSelectedUsersThread(ArrayList users) {
		new SelectedUsersThread(this, users).start();
	}

	/**
	 * The dialog is shown through dialogManager, so dismissDialog is what closes it.
	 */
	private void showProgressDialog(String message) {
		CenterProgressDialog progressDialog = new CenterProgressDialog(context);
		progressDialog.setCenterProgressDialog(message);
		dialogManager.show(progressDialog);
	}

	final void dismissDialog() {
		if (dialogManager != null) {
			dialogManager.dismiss();
		}
	}

	final void bindOpenService() {
		if (openfireClient == null) {
			Intent openfireService = new Intent(this, OpenService.class);
			// The OR keeps serviceBound true if an earlier bind already succeeded.
			serviceBound = bindService(openfireService, serviceConnection, Context.BIND_AUTO_CREATE) || serviceBound;
		}
	}

	@Override
	public void onClick(View v) {

		System.out.println("tester  name  onclick==>"+v.getId());
		// The back button finishes, and the radios switch the list. Any other view, in practice a
		// label chip, opens that label's members with request code 10 and passes selectedNames as
		// the jids that cannot be picked there.
		switch (v.getId()) {
		case R.id.setting_back_button:
			finish();
			break;
		case R.id.private_radio:
			setMode(ContactMode.PRIVATE);
			break;
		case R.id.group_radio:
			setMode(ContactMode.GROUP);
			break;

		case R.id.filter_edit:
			System.out.println("tester  onClick ");
			setMode(ContactMode.LABEL);
			break;

		default:

			String name = (String) v.getTag();
			System.out.println("tester  name==>"+name);
			Intent labelIntent = new Intent();
			labelIntent.setClass(ContactBaseActivity.this, LabelMemberFragmentActivity.class);
			labelIntent.putExtra("groupname", name);
			labelIntent.putStringArrayListExtra("cantSelect",  selectedNames);
			ContactBaseActivity.this.startActivityForResult(labelIntent, 10);
			
			break;
		}
	}

	/**
	 * Besides the visible list, each mode sets the side bar, label chips, tab bar and search box,
	 * then refreshes the title.
	 */
	public final void setMode(ContactMode contactMode) {
		mode = contactMode;
		switch (contactMode) {
		case PRIVATE:
			privateList.setVisibility(View.VISIBLE);
			groupList.setVisibility(View.GONE);
			labelList.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			labelContainer.setVisibility(View.GONE);
			tabBar.setVisibility(View.VISIBLE);
			closeInput(searchEdit);
			// mode is already set, so the text watcher ignores this clearing outside LABEL mode.
			searchEdit.setText("");
			searchEdit.setOnTouchListener(searchTouchListener);
			break;
		case GROUP:
			privateList.setVisibility(View.GONE);
			groupList.setVisibility(View.VISIBLE);
			labelList.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
			labelContainer.setVisibility(View.GONE);
			tabBar.setVisibility(View.VISIBLE);
			closeInput(searchEdit);
			searchEdit.setText("");
			searchEdit.setOnTouchListener(searchTouchListener);
			break;
		case LABEL:
			privateList.setVisibility(View.GONE);
			groupList.setVisibility(View.GONE);
			labelList.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
			labelContainer.setVisibility(View.VISIBLE);
			tabBar.setVisibility(View.GONE);
			closeInput(searchEdit);
			// The touch listener is removed while searching, so touching the box again does not
			// reset the search; the other modes put it back.
			searchEdit.setOnTouchListener(null);
			// mode is already LABEL, so the watcher runs search on the empty text and shows an
			// empty label list before refresh is called.
			searchEdit.setText("");
			labelAdapter.refresh();
			break;
		default:
			searchEdit.setOnTouchListener(searchTouchListener);
			break;
		}
		updateTitle(title);
	}
	


	/** Which list the screen shows: private contacts, group chats, or the label search. */
	public enum ContactMode {
		PRIVATE, GROUP, LABEL
	}

	/** Adds the contact to the selection, or takes it out when it was picked here (not passed in). */
	final void toggle(String jid) {
		// A null jid or one passed in as "userlist" is ignored.
		if (jid == null || (initialUsers != null && initialUsers.contains(jid))) {
			return;
		}
		if (chosenNames.contains(jid)) {
			deselect(jid);
			return;
		}
		// E.g. with roomLimit 30 and 30 jids in selectedNames (passed-in users included), a new
		// pick only shows the failure toast.
		if (hasLimit == 1 && selectedNames.size() >= roomLimit) {
			showToast(getResources().getString(R.string.action_fail));
			return;
		}
		selectedNames.add(jid);
		chosenNames.add(jid);
		updateSelectedChip(true, jid);
	}

	/**
	 * Called from a chip tap and from toggle; it removes the jid from both lists and its chip,
	 * then refreshes the private and label adapters so their rows redraw.
	 */
	final void deselect(String jid) {
		selectedNames.remove(jid);
		chosenNames.remove(jid);
		updateSelectedChip(false, jid);
		if (privateAdapter != null) {
			privateAdapter.notifyDataSetChanged();
		}
		if (labelAdapter != null) {
			labelAdapter.notifyDataSetChanged();
		}
	}

	/** The label list shows the contacts whose name holds the text (nothing for empty text). */
	final void search(String text) {
		List found = new ArrayList();
		// Matching ignores case and surrounding spaces, and tests both the display name and the
		// jid.
		String key = text.trim().toLowerCase();
		if (!key.isEmpty() && ContactCache.contacts != null) {
			for (ContactBean2 group : (List<ContactBean2>) ContactCache.contacts) {
				ContactBean2 matches = null;
				// Matches keep their letter section: each section with at least one match becomes
				// a new bean holding only the matching users, e.g. "li" keeps "Li Lei" under its
				// own letter.
				for (Object o : group.getUsers()) {
					User user = (User) o;
					String name = user.getName() == null ? "" : user.getName().toLowerCase();
					if (name.contains(key) || user.getJid().toLowerCase().contains(key)) {
						if (matches == null) {
							matches = new ContactBean2(group.getWord(), new ArrayList<User>());
						}
						matches.getUsers().add(user);
					}
				}
				if (matches != null) {
					found.add(matches);
				}
			}
		}
		// A new adapter replaces the old one on every call, and all its sections are expanded.
		labelAdapter = new LabelContactAdapter(this.context, found, initialUsers);
		labelList.setAdapter(labelAdapter);
		expandAllGroups(labelAdapter, labelList);
	}

	/** One picked contact opens the chat with them; more make a group chat of them. */
	final void confirm() {
		// Works on a copy so that removing myName leaves chosenNames untouched; e.g. type 1 with
		// chosen [me, bob] becomes [bob] and opens bob's chat.
		ArrayList users = new ArrayList(chosenNames);
		users.remove(myName);
		// Only a new chat needs at least one pick; with a roomId set, an empty list still goes to
		// the thread.
		if (users.isEmpty() && "".equals(roomId)) {
			showToast(getResources().getString(R.string.string_selectcontact));
			return;
		}
		if (users.size() == 1 && "".equals(roomId)) {
			openChat((String) users.get(0));
			return;
		}
		showProgressDialog(getResources().getString(R.string.wait_for_moment));
		startSelectedUsersThread(users);
	}

	static class PrivateListClickListener implements OnClickListener {
		final ContactBaseActivity a;

		PrivateListClickListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The search icon leaves label search for the private list, or enters label search
			// from any other mode.
			a.setMode(a.mode == ContactMode.LABEL ? ContactMode.PRIVATE : ContactMode.LABEL);
		}
	}

	static class SearchTouchListener implements OnTouchListener {
		final ContactBaseActivity a;

		SearchTouchListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Switches on finger-up only, and returns false so the box still gets the touch for
			// focus and the cursor.
			if (event.getAction() == MotionEvent.ACTION_UP && a.mode != ContactMode.LABEL) {
				a.setMode(ContactMode.LABEL);
			}
			return false;
		}
	}

	static class ChipClickListener implements OnClickListener {
		final ContactBaseActivity a;

		ChipClickListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Each chip knows the jid it was made for, so tapping it deselects that jid.
			a.deselect(((SelectedChipView) v).getName());
		}
	}

	/** Message 1 (obj: the chat's jid) opens the chat made by SelectedUsersThread; 0 says it failed. */
	static class UiHandler extends Handler {
		final ContactBaseActivity a;

		UiHandler(ContactBaseActivity a) {
			// The main looper lets handleMessage update views even though the message comes from
			// SelectedUsersThread.
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog from confirm closes on either outcome.
			a.dismissDialog();
			if (msg.what == 1) {
				a.openChat((String) msg.obj);
			} else {
				a.showToast(a.getResources().getString(R.string.action_fail));
			}
		}
	}

	static class OpenServiceConnection implements ServiceConnection {
		final ContactBaseActivity a;

		OpenServiceConnection(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the contact service interface; it is cleared again when the
			// service disconnects.
			a.openfireClient = IContactService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			a.openfireClient = null;
		}
	}

	/** The letter headers stay open. */
	static class PrivateGroupClickListener implements ExpandableListView.OnGroupClickListener {
		final ContactBaseActivity a;

		PrivateGroupClickListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the click, so the list never collapses or expands the
			// section.
			return true;
		}
	}

	/**
	 * The label list gets the same behaviour, so its search sections stay open too.
	 */
	static class LabelGroupClickListener extends PrivateGroupClickListener {
		LabelGroupClickListener(ContactBaseActivity a) {
			super(a);
		}
	}

	/** The side bar shows the touched letter and scrolls the private list to its section. */
	static class LetterTouchListener implements SideBar.SideBarListener {
		final ContactBaseActivity a;

		LetterTouchListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public void onLetterTouch(String letter, int index) {
			a.letterHintView.setText(letter);
			a.letterHintView.setVisibility(View.VISIBLE);
			// Searches the sections one by one; a letter that has no section leaves the list where
			// it was.
			for (int i = 0; a.privateAdapter != null && i < a.privateAdapter.getGroupCount(); i++) {
				if (letter.equals(((ContactBean2) a.privateAdapter.getGroup(i)).getWord())) {
					a.privateList.setSelectedGroup(i);
					break;
				}
			}
		}

		@Override
		public void onActionUp() {
			a.letterHintView.setVisibility(View.INVISIBLE);
		}
	}

	static class PrivateChildClickListener implements ExpandableListView.OnChildClickListener {
		final ContactBaseActivity a;

		PrivateChildClickListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Each child row is a User; after toggle, the list's own adapter is refreshed so the
			// row redraws, and the click is consumed.
			User user = (User) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
			a.toggle(user.getJid());
			((BaseExpandableListAdapter) parent.getExpandableListAdapter()).notifyDataSetChanged();
			return true;
		}
	}

	/**
	 * Label search results are picked the same way as private contacts.
	 */
	static class LabelChildClickListener extends PrivateChildClickListener {
		LabelChildClickListener(ContactBaseActivity a) {
			super(a);
		}
	}

	/** A group chat of the list opens at once. */
	static class GroupChildClickListener implements ExpandableListView.OnChildClickListener {
		final ContactBaseActivity a;

		GroupChildClickListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Group list children are also User beans whose jid is the chat to open.
			User room = (User) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
			a.openChat(room.getJid());
			return true;
		}
	}

	static class SelectedPanelClickListener implements OnClickListener {
		final ContactBaseActivity a;

		SelectedPanelClickListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// A tap on the selected panel passes the search box to closeInput.
			a.closeInput(a.searchEdit);
		}
	}

	static class SearchTextWatcher implements TextWatcher {
		final ContactBaseActivity a;

		SearchTextWatcher(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only LABEL mode searches; text changes while on the private or group list are
			// ignored.
			if (a.mode == ContactMode.LABEL) {
				a.search(s.toString());
			}
		}
	}

	static class ConfirmClickListener implements OnClickListener {
		final ContactBaseActivity a;

		ConfirmClickListener(ContactBaseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.confirm();
		}
	}

	/**
	 * Makes the group chat of the picked users (or adds them to roomId) over the chat connection
	 * and answers UiHandler with the chat's jid.
	 */
	static class SelectedUsersThread extends Thread {
		final ContactBaseActivity a;
		final ArrayList users;

		SelectedUsersThread(ContactBaseActivity a, ArrayList users) {
			this.a = a;
			this.users = users;
		}

		@Override
		public void run() {
			// With no connection, or one that is not ready, nothing is created and UiHandler gets
			// the failure message.
			IMConnection connection = NotifyService.remoteService;
			boolean created = false;
			String room = a.roomId;
			try {
				if (connection != null && connection.isReady()) {
					if ("".equals(room)) {
						String me = a.getLoginConfig().getDefaultTitle().toLowerCase(Locale.ENGLISH);
						// A new room is named from the lowercased default title, an underscore and
						// a random id on the conference domain, e.g.
						// "alice_<uuid>@conference.<server>".
						room = me + "_" + StringUtil.randomUuid() + "@conference." + AppConstant.xmppServerName;
						created = connection.createRoom(room, a.getLoginConfig().getCustomTitle(), users, a.title, "", true);
					} else {
						// An existing room gets the picked users with no name and the final flag
						// false, where a new room gets true.
						created = connection.createRoom(room, null, users, "", "", false);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// A roomId without "@" gets the conference domain added; e.g. "team" becomes
			// "team@conference.<server>", which is the jid that openChat receives.
			String jid = room.contains("@") ? room : room + "@conference." + AppConstant.xmppServerName;
			// what 1 carries the jid to open; what 0 makes UiHandler show the failure toast.
			a.handler.obtainMessage(created ? 1 : 0, jid).sendToTarget();
		}
	}
}
