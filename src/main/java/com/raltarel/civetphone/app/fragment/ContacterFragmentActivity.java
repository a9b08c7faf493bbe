/*
 * Lets the user choose contacts in several modes, read from the intent's "mode" extra: choosing
 * members for a meeting, chat or broadcast, forwarding messages or cards, or sending an image.
 * onCreate reads the extras into fields and into the static lists selectedNames, checkedNames and
 * addedNames, picks the first page through showContentFragment, and draws a chip for each checked
 * contact. The nested listeners and handlers hold the activity, change those shared lists, then
 * call refreshData to redraw the chips and count and notifySelectionChanged to refresh the page
 * and broadcast. Confirming either returns the choice with setResult or, for chat actions, runs
 * ContactListThread, whose reply to uiHandler opens ChatActivity. The OpenService binding is made
 * in onCreate and released in onDestroy.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.raltarel.civetphone.app.service.openfire.IContactService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.data.dao.RosterDao;
import com.raltarel.civetphone.db.store.ChatDataStore;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.constant.ContactMode;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.IdentityUtils;
import util.ToastHelper;
import com.raltarel.civetphone.view.widget.ContactPickerView;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.civetphone.view.widget.SelectedChipView;
import com.raltarel.civetphone.view.widget.dialog.ProgressDialogView;

import java.util.ArrayList;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import app.store.MessageDao;
import selrano.config.AppConstant;
import util.StringUtil;
import com.raltarel.civetphone.model.bean.User;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 选择联系人
 *
 */
public class ContacterFragmentActivity extends BaseFragmentActivity {
	//某些界面已保存的联系人
	public static HashMap selectedViews = new HashMap();
	 /**
	  * Handles only request code 1, a contact picked in the system contacts app. It looks up the
	  * contact's numbers and display name, then shows them in a ContactPickerView dialog whose
	  * buttons are cancelClick and pickClick.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    Cursor cursor = null; Cursor cursor2 = null;
	    switch (requestCode) {
	    case 1:
	      // The search bar is reset before the result code is checked, so it is also reset when
	      // the pick was cancelled.
	      updateSearchBarVisibility();
	      // -1 is Activity.RESULT_OK. A cancelled pick stops here.
	      if (resultCode == -1)
	      {
	        String busType = this.action;
	        // When the limit is already reached, no dialog opens and a toast shows maxCount
	        // instead.
	        if (canAddMore()) {
	          Uri contactData = data.getData();
	          if (contactData != null) {
	            // The first query on the picked contact's uri gives its "_id" and
	            // "has_phone_number" columns.
	            cursor = getContentResolver().query(contactData, null, null, null, 
	              null);
	            ArrayList phoneList = new ArrayList();
	            int hasPhone = 0;
	            if (cursor.moveToFirst()) {
	              String contactId = cursor.getString(cursor
	                .getColumnIndexOrThrow("_id"));
	              hasPhone = cursor.getInt(cursor
	                .getColumnIndex("has_phone_number"));
	              // Numbers are queried only when has_phone_number is 1. Otherwise phoneList stays
	              // empty and the picker is built with no numbers.
	              if (hasPhone == 1)
	              {
	                cursor2 = 
	                  getContentResolver().query(
	                  ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
	                  "contact_id = ?", new String[] { contactId }, 
	                  null);
	                // Each row of the Phone table for this contact_id is one number, read from its
	                // "data1" column. A contact with two numbers gives two entries.
	                for (int phoneCount = 0;phoneCount < cursor2.getCount();
	                  phoneCount++)
	                {
	                  cursor2.moveToPosition(phoneCount);
	                  phoneList.add(cursor2.getString(cursor2
	                    .getColumnIndex("data1")));
	                }
	                cursor2.close();
	              }
	            }
	            cursor.close();
	            // The same uri is queried a second time for "display_name". name stays "" when no
	            // row comes back.
	            cursor = getContentResolver().query(contactData, null, null, 
	              null, null);
	            String name = "";
	            if (cursor.moveToFirst()) {
	              name = cursor.getString(cursor
	                .getColumnIndex("display_name"));
	            }
	            cursor.close();
	            // Kept in a field because PickClickListener reads the chosen number from this view
	            // after the dialog closes.
	            this.contactPicker = new ContactPickerView(this.context, phoneList, 
	              name);
	            
	            this.dialogManager.showDialog(this.context.getResources().getString(2131296638), 
	              this.contactPicker, this.cancelClick, this.pickClick);
	          }
	        }
	        else
	          ToastHelper.show(this.context.getResources().getString(2131296351, 
	          	new Object[] { Integer.valueOf(this.maxCount) }));
	      }
	      // Any other request code is ignored.
	      break;
	    }
	  }
	/**
	 * Holds "localcontact", "selectcontact", "chatlist" or "contacters", and is set only by
	 * setTabState. onKeyDown and updateSearchBarVisibility branch on it. It stays null until the
	 * first setTabState, and onKeyDown then takes its default clear-and-finish path.
	 */
	private String currentTab;
	/**
	 * Taken from the "can_cancle_userlist" extra in select mode. onCreate copies its entries into
	 * checkedNames, so they appear as chips that can be tapped away.
	 */
	private ArrayList cancelableUserList;// 可取消选择的列表
	/**
	 * Messages or cards to forward in send and sendvCard modes. They are handed to the forwarding
	 * and contact pages.
	 */
	private ArrayList forwardMessages;
	/**
	 * Preselected members from the "userlist" extra. They are copied into selectedNames, so they
	 * count toward the limit, and are passed to ContactFragment in select mode.
	 */
	ArrayList userList;
	/**
	 * 选择结果布局
	 */
	private LinearLayout confirmBar;
	/**
	 * 显示多选列表选择结果View
	 */
	static LinearLayout contactContainer;
	/**
	 * 存储选择的人数
	 */
	static TextView countText;
	/**
	 * 存放结果界面的滚动容器
	 */
	static HorizontalScrollView scrollView;
	/**
	 * 已选择人员列表
	 */
	public static ArrayList selectedNames = new ArrayList();
	/**
	 * The chosen contacts: each one is drawn as a chip, and the list is returned as "userlist" or
	 * used to start a chat on confirm. Because it is static, onCreate clears it so a previous
	 * screen's choice does not carry over.
	 */
	public static ArrayList checkedNames = new ArrayList();
	/**
	 * Phone numbers added through the picker dialog. They are drawn as chips of kind 1 in meeting
	 * actions and returned as "addedlist".
	 */
	public static ArrayList addedNames = new ArrayList();
	String publicId;
	/**
	 * Static and set from the "mode" extra. It chooses the setup in onCreate, the page classes in
	 * showContentFragment and which bottom bars show.
	 */
	public static ContactMode mode;
	//本人Jid
	String ownId;
	/**
	 * Shows both the number-picker dialog and the progress dialog. cancelProgress dismisses
	 * whichever is open.
	 */
	ActionSheet dialogManager;
	ChatDataStore chatDataStore;
	RadioButton firstRadio;
	private RadioButton secondRadio;
	/**
	 * 选择框跳转布局
	 */
	RadioGroup modeGroup;
	/**
	 * Text from the "messageFromWbeView" extra, or "" when the extra is absent.
	 */
	String messageText;
	/**
	 * 是否全选
	 */
	boolean allSelected;
	/**
	 * 全选按钮
	 */
	Button confirmButton;
	/**
	 * 搜索框
	 */
	SearchEditText searchEdit;
	RelativeLayout searchBar;
	ImageView clearSearchView;
	private LinearLayout bottomBar;
	ContactPickerView contactPicker;
	/**
	 * 标题栏右侧按钮
	 */
	ImageButton actionButton = null;

	/**
	 * 本界面的handler
	 */
	Handler uiHandler = new ContacterHandler(this);

	/**
	 * 当前显示的界面类型
	 */
	FragmentType currentType;

	/**
	 * The requesting screen's "response" extra. Its value (for example "createphonemetting",
	 * "creatchat" or "create_brocast") picks the title, buttons, count text and what confirm does.
	 */
	public String action;
	
	private FragmentManager fragmentManager;
	/**
	 * The page shown last. It is hidden when another page is shown, so pages keep their state
	 * instead of being rebuilt.
	 */
	BaseFragment currentFragment;
	/**
	 * Every fragment in this list is removed in the next showContentFragment transaction, and the
	 * list is then cleared.
	 */
	private LinkedList removedFragments = new LinkedList();

	/**
	 * 获取uiHandler函数
	 *
	 * @return uiHandler
	 */
	public final Handler getUiHandler() {
		return uiHandler;
	}

	/**
	 * 设置标题栏文字
	 * 
	 * @param titleText
	 *            标题
	 */
	public final void setTitleText(String titleText) {
		// Views are looked up again on every call, and the back listener is reset to backClick.
		// setTabState therefore sets its own back listener after any setTitleText call.
		backButton = (ImageButton) findViewById(R.id.title_left_back_btn);
		titleView = (TextView) findViewById(R.id.title_center_textView);
		if (backButton != null) {
			backButton.setOnClickListener(backClick);
		}
		// A null title leaves the text unchanged; "" clears it.
		if ((titleView != null) && (titleText != null)) {
			titleView.setText(titleText);
		}
	}

	/**
	 * 返回事件
	 */
	private View.OnClickListener backClick = new BackClickListener(this);

	/**
	 * 发送图片和视频
	 */
	private View.OnClickListener sendImageClick = new SendImageClickListener(this);

	/**
	 * Any message to it redraws the chips and the count on the main thread.
	 */
	Handler dataHandler = new ViewHandler(this);

	IContactService openfireBinder = null;

	private boolean serviceBound = false;

	ServiceConnection serviceConnection = new ServiceConnectionImpl(
			this);

	/**
	 * Order matters here: the layout is set first, then setTitleText finds backButton and
	 * titleView, which later steps use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacters);
		setTitleText("");

		backButton.setVisibility(View.VISIBLE);

		/* 初始化成员 */
		selectedNames.clear();
		checkedNames.clear();
		addedNames.clear();
		getAppContext().selectedMembers.clear();
		Bundle bundle = getIntent().getExtras();

		// The intent must carry a "mode" extra, because switching on a null enum throws
		// NullPointerException.
		mode = (ContactMode) bundle.get("mode");
		switch (mode) {
		case select: {
			// 接收其他界面传来的成员列表
			if (bundle.getStringArrayList("userlist") != null) {
				this.userList = bundle.getStringArrayList("userlist");
			} else {
				this.userList = new ArrayList();
			}
			// 可选择联系人列表
			if (bundle.getStringArrayList("can_cancle_userlist") != null) {
				this.cancelableUserList = bundle
						.getStringArrayList("can_cancle_userlist");
			} else {
				this.cancelableUserList = null;
			}
			// 其他界面的响应
			if (bundle.getString("response") != null) {
				this.action = bundle.getString("response");
			}
			if (bundle.getString("requestNum") != null) {
				this.requestNum = bundle.getString("requestNum");
			}
			this.messageText = "";
			if (bundle.getString("messageFromWbeView") != null) {
				this.messageText = bundle.getString("messageFromWbeView");
			}

			// requestId stays "" unless a "requestNum" extra was given. It goes back to the caller
			// as "requestNum".
			if (!"".equals(this.requestNum)) {
				this.requestId = this.requestNum;
			}

			if (bundle.getString("publicId") != null) {
				this.publicId = bundle.getString("publicId");
			}

			// Preselected users go only into selectedNames, not checkedNames, so they count toward
			// the limit but get no chip.
			for (int i = 0; i < userList.size(); i++) {
				selectedNames.add(userList.get(i));
			}

			if (this.cancelableUserList != null) {
				for (int i = 0; i < this.cancelableUserList.size(); i++) {
					checkedNames.add(this.cancelableUserList.get(i));
				}
			}
			// 房间号及群人数限制
			roomId = bundle.getString("roomid");
			roomLimit = bundle.getInt("roomlimit", 30);
		}
			break;
		// A "forwardMessage" list wins. Otherwise a single "message" string is wrapped into a
		// one-element list.
		case send:
		case sendvCard: {
			// 转发聊天记录，或转发名片
			if (bundle.getStringArrayList("forwardMessage") != null) {

				this.forwardMessages = bundle
						.getStringArrayList("forwardMessage");
			}
			// 转发文本消息
			else if ((bundle.getString("message") != null)
					&& (this.forwardMessages == null)) {
				this.forwardMessages = new ArrayList();
				this.forwardMessages.add(bundle.getString("message"));
			}
		}
			break;
		case sendOtherVCardToThis: {
			// 发送他人名片
			if (bundle.getString("response") != null) {
				this.action = bundle.getString("response");
			}
		}
			break;
		default:
			break;
		}

		// Binds once per instance. onDestroy unbinds whenever the bind succeeded.
		if (openfireBinder == null) {
			Intent i = new Intent(this, OpenService.class);
			serviceBound = bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// context must be set before the account lookup and the page setup below read it.
		context = this;
		this.ownId = IdentityUtils.buildJid(
				AccountUtils.getAccount(context, false).account,
				AccountUtils.getAccount(context, false).server);
		chatDataStore = new ChatDataStore();
		fragmentManager = getSupportFragmentManager();
		dialogManager = new ActionSheet(this);
		actionButton = (ImageButton) findViewById(R.id.title_right_add_btn);
		// 全选按钮
		confirmButton = (Button) findViewById(R.id.contacter_confirm_btn);
		// 显示人员控制按钮
		modeGroup = (RadioGroup) findViewById(R.id.contact_group);

		// With tabMode 1 the contact/group radio group is the title. Otherwise the group is hidden
		// and the title shows menu_addfriend.
		if (AppContext.tabMode == 1) {
			modeGroup.setVisibility(View.VISIBLE);
		} else {
			modeGroup.setVisibility(View.GONE);
			setTitleText(getResources().getString(R.string.menu_addfriend));

		}
		firstRadio = (RadioButton) findViewById(R.id.firstRadio);
		secondRadio = (RadioButton) findViewById(R.id.secondRadio);
		/*搜索栏控件*/
		searchBar = (RelativeLayout) findViewById(R.id.roster_input_search);
		searchEdit = (SearchEditText) findViewById(R.id.global_mag_context);
		clearSearchView = (ImageView) findViewById(R.id.global_search_clear);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		
		// "mention" hides both radio buttons, so only one page can be shown, and the title asks to
		// select a member.
		if ("mention".equals(this.action)) {
			firstRadio.setVisibility(View.GONE);
			secondRadio.setVisibility(View.GONE);
			setTitleText(context.getResources().getString(
					R.string.menu_select_member));
		} else {
			firstRadio.setVisibility(View.VISIBLE);
			secondRadio.setVisibility(View.VISIBLE);
		}
		
		firstRadio.setOnClickListener(radioClick);
		secondRadio.setOnClickListener(radioClick);
		// When chat history exists, forwarding starts on the chats page, whose top-right button
		// (sendImageClick) opens the contacts. With no history the contacts page opens directly,
		// with the tab "chatlist" so back finishes.
		if (ContactMode.send.equals(mode) || ContactMode.sendvCard.equals(mode))
		{
			List list = MessageDao.getInstance(context).getChatHistory();
			if (list != null && list.size() > 0) {
				this.showContentFragment(FragmentType.SELRANO); // 聊天记录
				modeGroup.setVisibility(View.GONE);
				setTitleText(context.getResources().getString(R.string.titletext));
				actionButton.setVisibility(View.VISIBLE);
				actionButton
						.setImageResource(R.drawable.btn_publicgroupadd);
				actionButton.setOnClickListener(sendImageClick);
			} else {
				showContentFragment(FragmentType.CONTACT); // 联系人
				setTabState("chatlist");
				if (AppContext.tabMode == 1) {
					modeGroup.setVisibility(View.VISIBLE);
					firstRadio.setChecked(true);
					titleView.setText("");
				} else {
					modeGroup.setVisibility(View.GONE);
					titleView.setText(getResources()
							.getString(R.string.menu_addfriend));
				}
			}
		} else if (ContactMode.sendOtherVCardToThis.equals(mode)) {
			showContentFragment(FragmentType.CONTACT); // 联系人
			if (AppContext.tabMode == 1) {
				modeGroup.setVisibility(View.VISIBLE);
			} else {
				modeGroup.setVisibility(View.GONE);
				setTitleText(getResources().getString(R.string.menu_addfriend));
			}
			searchBar.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
		} else if (ContactMode.select.equals(mode)
				&& "createphonemetting".equals(action)) {
			AppLog.log(3, new Object[] { "select===========================" });
			showContentFragment(FragmentType.CONTACT); // 联系人
			if (AppContext.tabMode == 1) {
				modeGroup.setVisibility(View.VISIBLE);
			} else {
				modeGroup.setVisibility(View.GONE);
				setTitleText(getResources().getString(R.string.menu_addfriend));
			}
			// For a new meeting the user is added as a member, so the chip, the count and the
			// returned list include the user. The action button opens the meeting contacts page.
			selectedNames.add(ownId);
			checkedNames.add(ownId);
			searchBar.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(createGroupClick);
		} else if (ContactMode.select.equals(mode)
				&& "addmettingmember".equals(action)) {
			showContentFragment(FragmentType.CONTACT); // 联系人
			if (AppContext.tabMode == 1) {
				modeGroup.setVisibility(View.VISIBLE);
			} else {
				modeGroup.setVisibility(View.GONE);
				setTitleText(getResources().getString(R.string.menu_addfriend));
			}
			searchBar.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(createGroupClick);
		} else if (ContactMode.select.equals(mode)
				&& ("adduserorcreatchat".equals(action) || "creatchat"
						.equals(action))) {
			AppLog.log(3, new Object[] { "select===========================" });
			showContentFragment(FragmentType.CONTACT); // 联系人
			if (AppContext.tabMode == 1) {
				modeGroup.setVisibility(View.VISIBLE);
			} else {
				modeGroup.setVisibility(View.GONE);
				setTitleText(getResources().getString(R.string.menu_addfriend));
			}
			// ownId is added to selectedNames only when absent, but to checkedNames without a
			// check.
			if (!selectedNames.contains(ownId)) {
				selectedNames.add(ownId);
			}
			checkedNames.add(ownId);
		} else if (ContactMode.select.equals(mode)
				&& "create_brocast".equals(action)) {
			showContentFragment(FragmentType.CONTACT); // 联系人
			if (AppContext.tabMode == 1) {
				modeGroup.setVisibility(View.VISIBLE);
			} else {
				modeGroup.setVisibility(View.GONE);
				setTitleText(getResources().getString(R.string.menu_addfriend));
			}
			// allSelected starts false and flips to true when the filtered roster has as many
			// contacts as checkedNames. For example, 4 roster contacts with 4 preselected make the
			// button read "unselect all". With 0 and 0 it also flips.
			List list = RosterDao.getInstance(context).getRosterList();
			if (list != null && AccountUtils.filterContacts(list)
					.size() == checkedNames.size()) {
				allSelected = !allSelected;
			}
			confirmButton.setVisibility(View.VISIBLE);
			if (allSelected) {
				confirmButton.setText(getString(R.string.unselectall));
			} else {
				confirmButton.setText(getString(R.string.selectall));
			}
			confirmButton.setOnClickListener(selectAllClick);
		} else if (ContactMode.sendImage.equals(mode)) {
			List list = MessageDao.getInstance(context).getChatHistory();
			if (list != null && list.size() > 0) {
				this.showContentFragment(FragmentType.SELRANO); // 聊天记录
				modeGroup.setVisibility(View.GONE);
				setTitleText(context.getResources().getString(R.string.titletext));
				actionButton.setVisibility(View.VISIBLE);
				actionButton
						.setImageResource(R.drawable.btn_publicgroupadd);
				actionButton.setOnClickListener(sendImageClick);
				searchBar.setVisibility(View.GONE);
			} else {
				showContentFragment(FragmentType.CONTACT); // 联系人
				setTabState("chatlist");
				if (AppContext.tabMode == 1) {
					modeGroup.setVisibility(View.VISIBLE);
					firstRadio.setChecked(true);
					titleView.setText("");
				} else {
					modeGroup.setVisibility(View.GONE);
					titleView.setText(getResources()
							.getString(R.string.menu_addfriend));
				}
			}
		} else{
			showContentFragment(FragmentType.CONTACT); // 联系人
			if (AppContext.tabMode == 1) {
				modeGroup.setVisibility(View.VISIBLE);
			} else {
				modeGroup.setVisibility(View.GONE);
				setTitleText(getResources().getString(R.string.menu_addfriend));
			}
		}

		// The enter key closes the keyboard instead of typing a newline.
		searchEdit.setKeyListener(new SearchKeyListener(this));
		clearSearchView.setOnClickListener(new ClearSearchClickListener(this));
		bottomBar = (LinearLayout) findViewById(R.id.selectall_layout);
		countText = (TextView) findViewById(R.id.contacter_confirm_text);
		// Meeting and chat actions start the count at 1, for the user's own jid. Broadcast and
		// friend-circle actions start at 0.
		if ("createphonemetting".equals(this.action)
				|| "addmettingmember".equals(this.action)) {
			countText.setText(String.format(
					getResources().getString(R.string.confirm_and_count), 1));
		} else if ("adduserorcreatchat".equals(this.action)
				|| "creatchat".equals(this.action)) {
			countText.setText(String.format(
					getResources().getString(R.string.creat_chat_num_msg), 1));
		} else if ("create_brocast".equals(this.action)) {
			countText.setText(String.format(
					getResources().getString(R.string.creat_broadcast_msg), 0));
		} else if ("slip_friendcircle".equals(this.action)) {
			countText.setText(String.format(
					getResources().getString(R.string.slip_friendcircle_msg), 0));
		}

		confirmBar = (LinearLayout) findViewById(R.id.contacter_sel_confirm);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		contactContainer = (LinearLayout) findViewById(R.id.pick_container);
		
		// 添加已选择的人员
		for (int i = 0; i < checkedNames.size(); ++i) {
			SelectedChipView chip = new SelectedChipView(
					getApplicationContext(), (String) checkedNames.get(i),
					itemClick);
			selectedViews.put(checkedNames.get(i), chip);
			contactContainer.addView(chip, new LinearLayout.LayoutParams(
					-2, -2));
		}
		if (addedNames.size() > 0) {
			for (String s : (ArrayList<String>) addedNames) {
				SelectedChipView chip = new SelectedChipView(
						getApplicationContext(), s, itemClick, 1);
				selectedViews.put(s, chip);
				contactContainer.addView(chip, new LinearLayout.LayoutParams(
						-2, -2));
			}
		}

		confirmBar.setOnClickListener(new ConfirmClickListener(this));
		// 显示多选结果列表
		switch (mode) {
		case select:
			this.confirmBar.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.VISIBLE);
			break;
		case send:	
		case sendOtherVCardToThis:	
		case sendvCard:
		case sendImage:
			this.bottomBar.setVisibility(View.GONE);
			this.confirmBar.setVisibility(View.GONE);
			break;
		default:
			this.confirmBar.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.VISIBLE);
			break;
		}
	}



	/**
	 * The search bar shows only for a new meeting in select mode, and not while the tab is
	 * "selectcontact". Because showContentFragment ends with this call, onCreate sets the bar
	 * after showing a page when it wants a different state.
	 */
	private void updateSearchBarVisibility() {
		if ( !"selectcontact".equals(currentTab)
			&& ContactMode.select.equals(mode)
			&& "createphonemetting".equals(action)
				) {
			searchBar.setVisibility(View.VISIBLE);
		} else {
			searchBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts selectedNames, addedNames and the app's selectedMembers together against maxCount.
	 * For example, with maxCount 5, 3 + 1 + 0 = 4 returns true, while 3 + 1 + 1 = 5 returns false.
	 */
	public final boolean canAddMore() {
		if (selectedNames.size() + addedNames.size() +
		      getAppContext().selectedMembers.size() < this.maxCount) {
		      return true; }
		    return false;
	}

	/**
	 * 通知当前界面刷新并广播选择变化
	 */
	void notifySelectionChanged() {
		// Only SELRANO and TELEPHONE pages are refreshed directly here. Every page type also gets
		// the "roster_selected_change" broadcast, sent through the application context.
		switch (currentType) {
		case SELRANO:
			((ContactFragment) currentFragment).refresh();
			break;
		case TELEPHONE:
			((TeleconferenceFragment) currentFragment).notifyAdapter();
			break;
		default:
			break;
		}
		Intent intent = new Intent("roster_selected_change");
		AppContext.getInstance().sendBroadcast(intent);
	}

	/**
	 * 刷新已选择人员列表及人数显示
	 */
	void refreshData() {
		// Rebuilds every chip from scratch, so the container and selectedViews always match the
		// lists after each call.
		contactContainer.removeAllViews();
		selectedViews.clear();
		AppLog.log(3, new Object[] { "lin  chState_second  " + checkedNames.size() });
		for (int i = 0; i < checkedNames.size(); i++) {
			SelectedChipView chip = new SelectedChipView(context,
					(String) checkedNames.get(i), itemClick);
			selectedViews.put((String) checkedNames.get(i), chip);
			contactContainer.addView(chip, new LinearLayout.LayoutParams(
					-2, -2));
		}
		// Chips for added numbers (kind 1) and for selectedMembers keys (kind 2) are drawn only
		// for meeting actions.
		if ("addmettingmember".equals(action)
				|| "createphonemetting".equals(action)) {
			if (addedNames.size() > 0) {
				for (String s : (ArrayList<String>) addedNames) {
					SelectedChipView chip = new SelectedChipView(
							getApplicationContext(), s, itemClick, 1);
					selectedViews.put(s, chip);
					contactContainer.addView(chip, new LinearLayout.LayoutParams(
							-2, -2));
				}
			}
			if (getAppContext().selectedMembers.size() > 0) {
				for (String s : getAppContext().selectedMembers.keySet()) {
					SelectedChipView chip = new SelectedChipView(
							getApplicationContext(), s, itemClick, 2);
					selectedViews.put(s, chip);
					contactContainer.addView(chip, new LinearLayout.LayoutParams(
							-2, -2));
				}
			}
		}
		// The scroll is posted 500 ms later so that it runs after the new chips are laid out.
		scrollView.postDelayed(new ScrollUpdateRunnable(this), 500L);
		if (!"createphonemetting".equals(action)
				&& !"addmettingmember".equals(action)) {
			if (checkedNames != null) {
				if ("adduserorcreatchat".equals(action)
						|| "creatchat".equals(action)) {
					countText.setText(String.format(
							getResources().getString(R.string.creat_chat_num_msg),
							checkedNames.size()));
				} else if ("create_brocast".equals(action)) {
					countText.setText(String.format(
							getResources().getString(R.string.creat_broadcast_msg),
							checkedNames.size()));
				} else if ("slip_friendcircle".equals(action)) {
					countText.setText(String.format(
							getResources().getString(R.string.slip_friendcircle_msg),
							checkedNames.size()));
				} else {
					countText.setText(String.format(
							getResources().getString(2131297528),
							checkedNames.size()));
				}
			}
		} else {
			// The meeting count covers all three sources, not only the chips from checkedNames.
			// For example, own jid 1 + 2 numbers + 1 member gives 4.
			int count = selectedNames.size() + addedNames.size()
					+ getAppContext().selectedMembers.size();
			countText.setText(String.format(
					getResources().getString(R.string.confirm_and_count), count));
		}
	}

	/**
	 * 生成一个未被使用的名称（名称_序号）
	 */
	String generateUniqueName(String prefix) {
		String result = "";
		boolean found = false;
		int index = 1;
		while (!found) {
			String candidate = prefix + "_" + index;
			if (!getAppContext().selectedMembers.containsKey(candidate)
					&& !selectedNames.contains(IdentityUtils.toJid(candidate))) {
				found = true;
				result = candidate;
				continue;
			}
			index++;
		}
		return result;
	}

	/**
	 * 显示对应类型的界面
	 * 
	 * @param type
	 *            界面类型
	 */
	public final void showContentFragment(FragmentType type) {
		// Pages are found by the tag type.toString(), so each type has at most one fragment, and
		// it is reused across switches.
		BaseFragment fragment = (BaseFragment) this.fragmentManager
				.findFragmentByTag(type.toString());
		currentType = type;
		// An already visible page needs no transaction. Otherwise the page is created if missing,
		// the old page is hidden, the new one shown, and the queued removals are applied in a
		// single commit.
		if ((fragment == null) || (!fragment.isVisible())) {
			AppLog.logWithTag(3, "System.out", new Object[] { "lin  showContentFragment null == fragment" });
			FragmentTransaction transaction = this.fragmentManager
					.beginTransaction();
			if (fragment == null) {
				switch (type) {
				case SELRANO:
					// The chats page is built only for forwarding and image modes. Other modes
					// leave fragment null here.
					switch (mode) {
					case send:
					case sendvCard:
						fragment = new RepeatChatListListViewFragment(
								this.forwardMessages);
						break;
					case sendImage:
						fragment = new RepeatChatListListViewFragment();
						break;
					default:
						break;
					}

					break;
				case CONTACT:
					switch (mode) {
					case select: {
						AppLog.logWithTag(3, "System.out", new Object[] { "lin  showContentFragment null ==CONTACT select" });

						// The contacts page gets the tag "first"; the groups page below gets
						// "second" with the same arguments.
						fragment = new ContactFragment(mode, this.userList,"first");
					}
						break;
					case send:	
					case sendvCard:	
						fragment = new ContactFragment(mode, this.forwardMessages,"first");
						break;
					case sendImage:
						fragment = new ContactFragment(mode,"first");
						break;
					case sendOtherVCardToThis:
						fragment = new ContactFragment(mode,"first");
						break;
					default:
						break;
					}
					break;
				case GROUP:
					switch (mode) {
					case select: {
						AppLog.logWithTag(3, "System.out", new Object[] { "lin  showContentFragment null ==GROUP select" });

						fragment = new ContactFragment(mode, this.userList,"second");
					}
						break;
					case send:	
					case sendvCard:	
						fragment = new ContactFragment(mode, this.forwardMessages,"second");
						break;
					case sendImage:
						fragment = new ContactFragment(mode,"second");
						break;
					case sendOtherVCardToThis:
						fragment = new ContactFragment(mode,"second");
						break;
					default:
						break;
					}
					break;

				case TELEPHONE:
					AppLog.logWithTag(3, "System.out", new Object[] { "lin  showContentFragment null == TELEPHONE" });

					fragment = new TeleconferenceFragment();
					break;
				default:
					break;
				}

				// A new page is added into R.id.content under its type tag, so findFragmentByTag
				// finds it next time.
				if (fragment != null) {
					transaction
							.add(
									R.id.content,
									fragment,
									type.toString());
				}
			}
			if (this.currentFragment != null) {
				transaction
						.hide(this.currentFragment);
			} else {
				Log.d("currentFragment", " currentFragment is null");
			}
			transaction
					.show(fragment);
			this.currentFragment = fragment;
			Iterator iterator = this.removedFragments
					.iterator();
			while (iterator.hasNext()) {
				BaseFragment f = (BaseFragment) iterator
						.next();
				transaction
						.setTransition(0);
				transaction
						.remove(f);
			}
			this.removedFragments
					.clear();
			// commit() schedules the change, so it is applied on the main thread after this method
			// returns.
			transaction
					.commit();
		}
		updateSearchBarVisibility();
	}

	/**
	 * 全选按钮操作
	 */
	View.OnClickListener selectAllClick = new SelectAllClickListener(this);

	/**
	 * 选择框按钮监听
	 */
	private View.OnClickListener radioClick = new RadioClickListener(this);

	/**
	 * 多选结果列表项事件操作
	 */
	View.OnClickListener itemClick = new ItemClickListener(this);
	/**
	 * 创建会议
	 */
	View.OnClickListener createGroupClick = new CreateGroupClickListener(this);

	/**
	 * 确认选择
	 */
	View.OnClickListener pickClick = new PickClickListener(this);

	/**
	 * 取消
	 */
	View.OnClickListener cancelClick = new CancelClickListener(this);

	String requestId = "";

	// 从Intent得到的请求号
	String requestNum = "";

	String roomId = "";

	boolean dataLoaded = false;

	/**
	 * 群人数限制
	 */
	int roomLimit = 30; // 群人数限制
	
	/**
	 * The cap that canAddMore checks before the number picker may open.
	 */
	int maxCount = 5;

	final void cancelProgress() {
		if (this.dialogManager != null)
			this.dialogManager.dismiss();
	}

	/**
	 * The chat opens with "to" set to the jid. The progress dialog is dismissed and this screen
	 * finishes, so back from the chat does not return here.
	 */
	void startChat(String to) {
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("to", to);
		startActivity(intent);
		cancelProgress();
		finish();
	}

	void startContactListThread(ArrayList list) {
		new ContactListThread(this, list).start();
	}

	// 空操作
	static void noOp() {
	}

	/**
	 * The progress dialog is shown through the same ActionSheet as the picker, so cancelProgress
	 * also closes it.
	 */
	void showProgressDialog(String message) {
		ProgressDialogView dialogView = new ProgressDialogView(context);
		dialogView.setCenterProgressDialog(message);
		dialogManager.showProgress(dialogView);
	}

	/**
	 * 返回键响应
	 *
	 * @return 始终返回false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // 4 is KeyEvent.KEYCODE_BACK. Other keys go unhandled.
	    if (keyCode != 4) {
	      return false; }
	    
    	// Back depends on the tab. "localcontact" clears the choice and finishes. "selectcontact"
    	// returns to contacts. "chatlist" finishes without clearing. "contacters" returns to the
    	// chats page. With no tab set, the choice is cleared and the screen finishes.
    	if ("localcontact".equals(this.currentTab)) {
    	   selectedNames.clear();
	       checkedNames.clear();
    	   getAppContext().selectedMembers.clear();
    	    finish();
        	return false;
        } else if ("selectcontact".equals(this.currentTab)) {
        	showContentFragment(FragmentType.CONTACT);
        	// Clearing the search text also clears the contact filter, through SearchTextWatcher.
        	resetView();
        	if (ContactMode.select.equals(mode) && ("createphonemetting".equals(action) || "addmettingmember".equals(action))) {
        		searchBar.setVisibility(View.VISIBLE);
        	}
        	setTabState("localcontact");
        	return false;
        } else if ("chatlist".equals(this.currentTab)) {
        	finish();
        	return false;
        } else if ("contacters".equals(this.currentTab)) {
        	showContentFragment(FragmentType.SELRANO);
        	setTabState("chatlist");
        	actionButton.setVisibility(View.VISIBLE);
		
        	modeGroup.setVisibility(View.GONE);
        
        	titleView.setText(context.getResources().getString(
		
        			R.string.titletext));
        	return false;
        }
        selectedNames.clear();
        checkedNames.clear();
        getAppContext().selectedMembers.clear();
        finish();
        return false;

	}

	/**
	 * 设置当前Tab状态
	 *
	 * @param tabName
	 *            选项对应的名称
	 */
	public final void setTabState(String tabName) {
		this.currentTab = tabName;
		if ("chatlist".equals(tabName)) {
			backButton.setOnClickListener(chatListClick);
			if (ContactMode.select.equals(mode)
					&& "createphonemetting".equals(action)
					) {
				this.searchBar.setVisibility(View.VISIBLE);
			}
		} else if ("selectcontact".equals(tabName)) {
			modeGroup.setVisibility(View.GONE);
			backButton.setOnClickListener(selectContactClick);
			titleView.setText(context.getResources().getString(R.string.contacter));
		} else if ("localcontact".equals(tabName)) {
			if (AppContext.tabMode == 1) {
				modeGroup.setVisibility(View.VISIBLE);
				this.setTitleText("");
			} else {
				modeGroup.setVisibility(View.GONE);
				setTitleText(getResources().getString(R.string.menu_addfriend));
			}
			backButton.setOnClickListener(chatListClick);
		} else {
			actionButton.setVisibility(View.GONE);
			backButton.setOnClickListener(defaultClick);

			if (ContactMode.select.equals(mode)
					&& "createphonemetting".equals(action)
					) {
				this.searchBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 在另一界面操作之后返回本界面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, after onCreate, so meeting actions get the
		// head_add_btn image and a visible search bar each time.
		if (ContactMode.select.equals(mode)
				&& ("createphonemetting".equals(action) || "addmettingmember"
						.equals(action))) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton
					.setImageResource(R.drawable.head_add_btn);
			this.searchBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 聊天记录btn事件
	 */
	private View.OnClickListener chatListClick = new ChatListClickListener(this);

	  private View.OnClickListener selectContactClick = new SelectContactClickListener(this);

  	/**
	 * 其他界面的返回按钮事件
	 */
	private View.OnClickListener defaultClick = new DefaultClickListener(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds whenever the bind in onCreate succeeded, whether or not a binder was received.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}


	/** The pages the screen shows: the chats, the contacts, the groups and the meeting contacts. */
	public enum FragmentType {
		SELRANO, CONTACT, GROUP, TELEPHONE
	}

	/** Back to the contacts as they were: the search is emptied. */
	final void resetView() {
		searchEdit.setText("");
	}

	/** The top bar's back button goes back as the back key does, by the tab shown. */
	static class BackClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		BackClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * Behaves exactly like BackClickListener. It is a separate class so setTabState can assign a
	 * distinct listener for each tab.
	 */
	static class ChatListClickListener extends BackClickListener {
		ChatListClickListener(ContacterFragmentActivity a) {
			super(a);
		}
	}

	static class SelectContactClickListener extends BackClickListener {
		SelectContactClickListener(ContacterFragmentActivity a) {
			super(a);
		}
	}

	static class DefaultClickListener extends BackClickListener {
		DefaultClickListener(ContacterFragmentActivity a) {
			super(a);
		}
	}

	/** From the chats to the contacts, to send to one of them. */
	static class SendImageClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		SendImageClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.showContentFragment(FragmentType.CONTACT);
			// The tab "contacters" makes back return to the chats page, and setTabState's default
			// branch hides the action button.
			a.setTabState("contacters");
			if (AppContext.tabMode == 1) {
				a.modeGroup.setVisibility(View.VISIBLE);
				a.firstRadio.setChecked(true);
				a.titleView.setText("");
			} else {
				a.titleView.setText(a.getResources().getString(R.string.menu_addfriend));
			}
		}
	}

	/** The first radio button shows the contacts, the second the groups. */
	static class RadioClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		RadioClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Any view other than firstRadio shows the groups page.
			a.showContentFragment(v == a.firstRadio ? FragmentType.CONTACT : FragmentType.GROUP);
		}
	}

	/** The contacts shown are those the search text matches. */
	static class SearchTextWatcher implements TextWatcher {
		final ContacterFragmentActivity a;

		SearchTextWatcher(ContacterFragmentActivity a) {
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
			// Only contact pages are filtered. On other pages the text only toggles the clear
			// icon.
			a.clearSearchView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			if (a.currentFragment instanceof ContactFragment) {
				ContactFragment contacts = (ContactFragment) a.currentFragment;
				contacts.listView.setSearchValue(s.toString());
				contacts.refresh();
			}
		}
	}

	/** Text keys as usual; the enter key closes the keyboard. */
	static class SearchKeyListener extends TextKeyListener {
		final ContacterFragmentActivity a;

		SearchKeyListener(ContacterFragmentActivity a) {
			// No automatic capitalization and no auto-text, so the search text stays as typed.
			super(TextKeyListener.Capitalize.NONE, false);
			this.a = a;
		}

		@Override
		public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				a.closeInput();
				// Returning true consumes enter, so no newline reaches the field.
				return true;
			}
			return super.onKeyDown(view, content, keyCode, event);
		}
	}

	static class ClearSearchClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		ClearSearchClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The empty text fires SearchTextWatcher, which resets the filter.
			a.searchEdit.setText("");
		}
	}

	/**
	 * The choice is made: a chat starts with the contacts chosen ("creatchat", "adduserorcreatchat");
	 * for any other request the chosen contacts ("userlist") and the numbers added ("addedlist")
	 * go back to the screen that asked, with its "response" and "requestNum".
	 */
	static class ConfirmClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		ConfirmClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// A copy, so removing ownId does not change the static list the chips show. For
			// example, [own, a, b] becomes [a, b]; [own] alone becomes empty and only a toast
			// shows.
			ArrayList<String> chosen = new ArrayList<String>(checkedNames);
			if ("creatchat".equals(a.action) || "adduserorcreatchat".equals(a.action)) {
				chosen.remove(a.ownId);
				if (chosen.isEmpty()) {
					ToastHelper.show(a.getResources().getString(R.string.string_selectcontact));
					return;
				}
				a.showProgressDialog(a.getResources().getString(R.string.wait_for_moment));
				a.startContactListThread(chosen);
				return;
			}
			// Every non-chat action returns the same four extras, with RESULT_OK, to the screen
			// that started this one.
			Intent result = new Intent();
			result.putStringArrayListExtra("userlist", chosen);
			result.putStringArrayListExtra("addedlist", new ArrayList<String>(addedNames));
			result.putExtra("response", a.action);
			result.putExtra("requestNum", a.requestId);
			a.setResult(RESULT_OK, result);
			a.finish();
		}
	}

	/**
	 * Opens the chat: one contact's own, or a group chat of them all (a new room, or roomId when
	 * one was given); ContacterHandler gets the chat's jid (1) or the failure (0).
	 */
	static class ContactListThread extends Thread {
		final ContacterFragmentActivity a;
		final ArrayList users;

		ContactListThread(ContacterFragmentActivity a, ArrayList users) {
			this.a = a;
			this.users = users;
		}

		/**
		 * Runs off the main thread because createRoom is a call into another service. It always
		 * ends by posting 1 or 0 to uiHandler, except for the one-user case below.
		 */
		@Override
		public void run() {
			String room = a.roomId == null ? "" : a.roomId;
			// With one user and no room given, no room is made: message 1 carries that user's jid,
			// which opens a one-to-one chat.
			if (users.size() == 1 && "".equals(room)) {
				a.uiHandler.obtainMessage(1, users.get(0)).sendToTarget();
				return;
			}
			IMConnection connection = NotifyService.remoteService;
			boolean created = false;
			try {
				// When the connection is missing or not ready, or createRoom throws
				// RemoteException, created stays false and message 0 is sent.
				if (connection != null && connection.isReady()) {
					if ("".equals(room)) {
						// A new room's jid is the user part of ownId, "_", a random UUID, then
						// "@conference." and the server name.
						room = StringUtil.getUserPart(a.ownId) + "_" + StringUtil.randomUuid() + "@conference." + AppConstant.xmppServerName;
						created = connection.createRoom(room, a.getLoginConfig().getCustomTitle(), users, "", "", true);
					} else {
						created = connection.createRoom(room, null, users, "", "", false);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// A room id without "@" gets the conference domain. For example, "123" becomes
			// "123@conference." followed by the server name.
			String jid = room.contains("@") ? room : room + "@conference." + AppConstant.xmppServerName;
			a.uiHandler.obtainMessage(created ? 1 : 0, jid).sendToTarget();
		}
	}

	/** Message 1 (obj: a jid) opens that chat; 0 says it could not be made. */
	static class ContacterHandler extends Handler {
		final ContacterFragmentActivity a;

		ContacterHandler(ContacterFragmentActivity a) {
			// Bound to the main looper, so startChat and the toast run on the UI thread even
			// though the message comes from ContactListThread.
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				a.startChat((String) msg.obj);
			} else {
				a.cancelProgress();
				ToastHelper.show(a.getResources().getString(R.string.action_fail));
			}
		}
	}

	/** A message to it shows the choice again. */
	static class ViewHandler extends Handler {
		final ContacterFragmentActivity a;

		ViewHandler(ContacterFragmentActivity a) {
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			a.refreshData();
		}
	}

	static class ServiceConnectionImpl implements ServiceConnection {
		final ContacterFragmentActivity a;

		ServiceConnectionImpl(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is wrapped as IContactService and set to null again when the service
			// disconnects.
			a.openfireBinder = IContactService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			a.openfireBinder = null;
		}
	}

	/** The row of chosen contacts shows its last one. */
	static class ScrollUpdateRunnable implements Runnable {
		final ContacterFragmentActivity a;

		ScrollUpdateRunnable(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			// scrollView is static, so this scrolls the row of the instance that last ran
			// onCreate.
			scrollView.fullScroll(View.FOCUS_RIGHT);
		}
	}

	/** Chooses every contact of the roster, or none when all are chosen. */
	static class SelectAllClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		SelectAllClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// checkedNames is cleared in both directions, so preselected contacts are replaced by
			// the full filtered roster or dropped.
			a.allSelected = !a.allSelected;
			checkedNames.clear();
			if (a.allSelected) {
				for (Object contact : AccountUtils.filterContacts(RosterDao.getInstance(a.context).getRosterList())) {
					checkedNames.add(((User) contact).getJid());
				}
			}
			a.confirmButton.setText(a.getString(a.allSelected ? R.string.unselectall : R.string.selectall));
			a.refreshData();
			a.notifySelectionChanged();
		}
	}

	/** A tap on a chosen contact's chip takes the contact out of the choice. */
	static class ItemClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		ItemClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		/**
		 * A chip's name may come from any of the four collections, so it is removed from each
		 * before the chips and pages are redrawn.
		 */
		@Override
		public void onClick(View v) {
			String name = ((SelectedChipView) v).getName();
			checkedNames.remove(name);
			selectedNames.remove(name);
			addedNames.remove(name);
			a.getAppContext().selectedMembers.remove(name);
			a.refreshData();
			a.notifySelectionChanged();
		}
	}

	/** Members of the meeting from the company's phone book: its page, until back returns to the contacts. */
	static class CreateGroupClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		CreateGroupClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The meeting contacts page opens with the tab "selectcontact", which hides the radio
			// group and makes back return to contacts.
			a.showContentFragment(FragmentType.TELEPHONE);
			a.setTabState("selectcontact");
		}
	}

	/** The number chosen in the picker joins the choice. */
	static class PickClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		PickClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed first. A null or already added number changes nothing. The
			// limit is not checked here, because canAddMore was checked before the picker opened.
			String number = a.contactPicker.getSelectedNumber();
			a.cancelProgress();
			if (number != null && !addedNames.contains(number)) {
				addedNames.add(number);
				a.refreshData();
			}
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		final ContacterFragmentActivity a;

		CancelClickListener(ContacterFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Only closes the dialog. The picked contact's numbers are dropped.
			a.cancelProgress();
		}
	}
}
