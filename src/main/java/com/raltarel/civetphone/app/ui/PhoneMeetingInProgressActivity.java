/*
 * Shows the logged-in account's merged conference-call history and starts new calls or redials
 * from it. onResume reloads the merged records from PhoneConferenceManager into the shared
 * `conferences` list and fills the adapter. refreshMeeting then starts two worker threads. One
 * checks the server's open conferences against `callLimit` and, in create mode, posts 3 or 4 to
 * conferenceHandler. The other fetches the call-limit level for callLimitHandler. Row clicks,
 * dialogs, a local "metting_status_close" broadcast and delete actions change `conferences` and
 * then post a code to conferenceHandler, which re-merges the adapter and toggles the empty view.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import app.util.ToastUtil;

import app.adapter2.PhoneMeetingListAdapter;
import app.api.DefaultResultListener;
import api.bridge.FormApi;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.CallLimitInfo;
import app.model2.ConferenceInfo;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.PhoneConference;
import app.store.ContacterManager;
import app.store.PhoneConferenceManager;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;
import app.ui.view.ConferenceHistoryHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * All listeners, handlers and the receiver are inner instances that read and write these public
 * fields directly, so the fields act as the screen's shared state.
 */
public class PhoneMeetingInProgressActivity extends BaseActivity {
	public ListView meetingList;

	public PhoneConferenceManager conferenceDb;

	public Button deleteAllButton;
	/**
	 * Replaced on every onResume by the store's result, which may be null. Row deletes, delete-all
	 * and the close broadcast mutate it in place, and onDestroy clears it.
	 */
	public List<ConferenceInfo> conferences;

	/**
	 * Both lists come from the launching intent and may be null. onActivityResult can later
	 * replace phoneNumbers, and conferenceHandler code 3 forwards both.
	 */
	public ArrayList<String> invitedUsers;
	public ArrayList<String> phoneNumbers;

	/**
	 * Static, so it is shared by every instance. onResume resets it to 0 and then counts the
	 * conferences whose status is neither "close" nor "interrupt".
	 */
	public static int openPhone = 0;
	/**
	 * Set from the "create" extra or from the result of request 77. The first refreshMeeting
	 * thread reads it, and conferenceHandler codes 3 and 4 reset it to false.
	 */
	public boolean createMode = false;

	public ImageButton addButton;

	public ScrollView emptyLayout;

	public ImageView emptyImage;

	public PhoneMeetingInProgressActivity activity;

	public TextView hostDownText;
	public TextView hostCenterText;
	public TextView conferenceCallRange;
	public LinearLayout callRangeLayout;
	public TextView callLimitLevel;
	public TextView callRangeText;
	public boolean fromDialEdit = false;// 是否从电话簿拨打电话编辑界面过来
	public PhoneMeetingListAdapter adapter;
	public PhoneConference selectedMember;
	public ConferenceStatusReceiver receiver;

	/**
	 * Starts at 1. The first refreshMeeting thread raises it to 5 when the account's conference
	 * level is above 0. The add and redial paths allow a new call only while the open-conference
	 * count is below it.
	 */
	public int callLimit = 1;

	public ContacterManager contactHelper;

	public String userAccount;

	public ConferenceInfo selectedConference;

	/**
	 * Starts with level -1 and is overwritten by the server result in refreshMeeting's second
	 * thread, possibly with null.
	 */
	public CallLimitInfo callLimitInfo = new CallLimitInfo(-1);
	public AlertDialogView textEntryView;

	/**
	 * Read in onCreate; only the value 1 shows the navigation overlay.
	 */
	public int phoneMode = 1;

	public RelativeLayout navigationView;

	/**
	 * Must run after setContentView and after `activity` is set, because the adapter is built with
	 * `activity`. The receiver registered here is unregistered in onDestroy.
	 */
	public final void init() {
		conferenceDb = PhoneConferenceManager.getInstance(appContext);
		contactHelper = ContacterManager.getInstance(context);
		LinearLayout emptyShow = (LinearLayout) findViewById(R.id.empty_show);
		emptyLayout = (ScrollView) findViewById(R.id.empty_layout);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		hostDownText = (TextView) findViewById(R.id.thost_down);
		hostCenterText = (TextView) findViewById(R.id.thost_center);
		callRangeText = (TextView) findViewById(R.id.call_range_text);
		callLimitLevel = (TextView) findViewById(R.id.call_limit_level);
		ImageLoader.loadImage(R.drawable.pic_empty, emptyImage, context);

		callRangeLayout = (LinearLayout) findViewById(R.id.conference_call_range_layout);
		callRangeLayout.setOnClickListener(lookMoreClickListener);
		conferenceCallRange = (TextView) findViewById(R.id.conference_call_range);
		meetingList = (ListView) findViewById(R.id.phoneMeetList);
		// The adapter starts with no data; every refresh path later hands it a list through
		// mergeConferences.
		adapter = new PhoneMeetingListAdapter(activity, null, repeatClickListener, longClickListener);
		meetingList.setAdapter(adapter);
		addButton = (ImageButton) findViewById(R.id.addphone);
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(addClickListener);
		deleteAllButton = (Button) findViewById(R.id.delete_all_btn);

		deleteAllButton.setOnClickListener(deleteAllClickListener);

		// 删除已解散会议监听
		receiver = new ConferenceStatusReceiver();
		IntentFilter filter = new IntentFilter();
		// This action string must match the one tested in ConferenceStatusReceiver.onReceive
		// exactly.
		filter.addAction("metting_status_close");
		AppContext.getLocalBroadcastManager().registerReceiver(receiver, filter);

	}

	/**
	 * Each row keeps its PhoneConference in the member_name view's tag and its ConferenceInfo in
	 * the creat_state view's tag. Both are stored for deleteConfirmListener. Returning true
	 * consumes the event, so repeatClickListener does not also fire.
	 */
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			View meetingAddName = v
					.findViewById(R.id.member_name);
			selectedMember = (PhoneConference) meetingAddName.getTag();// 当前点击的会议记录
			View deleteView = v.findViewById(R.id.creat_state);
			selectedConference = (ConferenceInfo) deleteView.getTag();
			newAlertDialogUtil1.showConfirmDialog("", getResources().getString(R.string.delete_conference_his), PhoneMeetingInProgressActivity.this.context.getResources().getString(R.string.cancel), PhoneMeetingInProgressActivity.this.context.getResources().getString(R.string.confirm), deleteConfirmListener, dismissListener);

			return true;
		}
	};

	/**
	 * Deletes the long-pressed record from the store by id and from the in-memory list. Code 6
	 * then re-merges the adapter and shows the empty view if the list became empty. With no
	 * selection, the dialog just closes.
	 */
	public android.content.DialogInterface.OnClickListener deleteConfirmListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			newAlertDialogUtil1.dismiss();
			// 删除聚合会议
			if (selectedConference != null) {
				conferenceDb.deleteConferenceMerge(selectedConference
						.getId());
				conferences.remove(selectedConference);
				conferenceHandler.sendEmptyMessage(6);
			}

		}
	};

	/**
	 * Only asks for confirmation; the deletion itself happens in deleteAllConfirmListener.
	 */
	public View.OnClickListener deleteAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				newAlertDialogUtil.showConfirmDialog("", context.getResources().getString(R.string.del_all_conference_record), PhoneMeetingInProgressActivity.this.context.getResources().getString(R.string.cancel), PhoneMeetingInProgressActivity.this.context.getResources().getString(R.string.confirm), deleteAllConfirmListener, dismissListener);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * Counts conferences that have a PhoneConference whose status is neither "close" nor
	 * "interrupt". For example, with callLimit 1 and one open conference, 1 < 1 fails and the
	 * limit toast shows. Otherwise the contact picker opens with response "createphonemetting".
	 */
	public View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				int count = 0;
				if(conferences!=null){
					for (ConferenceInfo conference : conferences) {
						if(conference.getConference()!=null&&!conference.getConference().getStatus().equals("close")&&!conference.getConference().getStatus().equals("interrupt")){//关闭状态的会议不在统计内
							count++;
						}
					}
				}
				if(count<callLimit){
					Intent intent = new Intent();
					intent.setClass(PhoneMeetingInProgressActivity.this,  ContacterForCallActivityCopy.class);
					Bundle extras = new Bundle();
					extras.putString("response", "createphonemetting");
					extras.putBoolean("dialrecord", true);
					intent.putExtras(extras);
					startActivity(intent);
				}else{
					ToastUtil.show(String.format(context.getResources().getString(R.string.cannot_create_more),callLimit));
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * An open conference goes straight to RepeatCallPhoneMettingActivity with isCreate 2. A closed
	 * or interrupted one first shows its participants in a ConferenceHistoryHolder dialog whose
	 * confirm button runs repeatCallListener.
	 */
	public View.OnClickListener repeatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				View meetingAddName = v.findViewById(R.id.member_name);
				selectedMember = (PhoneConference) meetingAddName.getTag();
				if(!selectedMember.getStatus().equals("close")&&!selectedMember.getStatus().equals("interrupt")){
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(PhoneMeetingInProgressActivity.this,  RepeatCallPhoneMettingActivity.class);
					bundle.putSerializable("phoneconference", selectedMember);
					bundle.putInt("isCreate", 2);
					intent.putExtras(bundle);
					startActivity(intent);	
				}else{
					ConferenceHistoryHolder holder = new ConferenceHistoryHolder(
							PhoneMeetingInProgressActivity.this.context,
							selectedMember);
					newAlertDialogUtil.showViewDialog(getResources().getString(R.string.repeat_call_all), holder, repeatCallListener, dismissListener);
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Rebuilds the call from the participant list the history dialog left in
	 * ConferenceHistoryHolder, then applies the same open-conference limit as the add button.
	 */
	public DialogInterface.OnClickListener repeatCallListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			newAlertDialogUtil.dismiss();
			ArrayList<String> invited_users = new ArrayList<String>();// 存系牢id
			ArrayList<String> phones = new ArrayList<String>();// 存电话号码
			int count = 0;
			if(conferences!=null){
				for (ConferenceInfo conference : conferences) {
					if(conference.getConference()!=null&&!conference.getConference().getStatus().equals("close")&&!conference.getConference().getStatus().equals("interrupt")){//关闭状态的会议不在统计内
						count++;
					}
				}
			}
			

			for (ConferenceParticipant participants : ConferenceHistoryHolder.participants) {
				// selfFlag 1 marks the user's own line, whose phone becomes appContext.myContact.
				// Types 0, 1 and 2 collect user ids, plain phones and per-user mobile numbers.
				if (participants.getSelfFlag() == 1) {
					String phone = participants.getPhone();
					appContext.myContact = new Contacts();
					appContext.myContact.setPhone(phone);
					Logger.log(Log.DEBUG, "phone  mycontact num--->" + appContext.myContact.getNumber() + "   phone--->" + phone);
				} else if (participants.getType() == 0) {
					// 存系牢id
					invited_users.add(participants.getUserId());
				} else if (participants.getType() == 1) {
					// 存电话号码
					phones.add(participants.getPhone());
				} else if (participants.getType() == 2) {
					// 按用户存手机号码
					if (appContext.mobileContact.containsKey(participants.getUserId())) {
						// The app-wide map is appended to and never cleared here, so numbers for
						// the same user id accumulate across redials.
						appContext.mobileContact.get(participants.getUserId()).add(participants.getPhone());
					} else {
						ArrayList<String> phsStr = new ArrayList<String>();
						phsStr.add(participants.getPhone());
						appContext.mobileContact.put(participants.getUserId(), phsStr);
					}
				}
			}
			if (count < callLimit) {
				// 无变更时认为是重呼操作
				if(ConferenceHistoryHolder.participants.size()==selectedMember.getParticipants().size()){
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(PhoneMeetingInProgressActivity.this, RepeatCallPhoneMettingActivity.class);
					bundle.putSerializable("phoneconference", selectedMember);
					bundle.putInt("isCreate", 1);
					intent.putExtras(bundle);
					startActivity(intent);	
				}else{
					Intent intent = new Intent(PhoneMeetingInProgressActivity.this, RepeatCallPhoneMettingActivity.class);
					intent.putStringArrayListExtra("invited_users", invited_users);
					intent.putStringArrayListExtra("phones", phones);
					startActivity(intent);	
				}
				
			} else {
				ToastUtil.show(String.format(context.getResources().getString(R.string.cannot_create_more), callLimit));
			}

		}
	};

	/**
	 * Sets the app locale first so the lookup uses the app's language. Levels 1 and 2 share one
	 * string, and so do 7 and 101. Any other level returns null, which callLimitHandler treats as
	 * unknown.
	 */
	public final String getCallRangeName(int callLevel) {
		SelranoUtil.setLocaleLanguage(context);
		String name = null;
		switch (callLevel) {
		case 1:
		case 2:
			name = context.getResources().getString(R.string.call_region_two);
			break;
		case 3:
			name = context.getResources().getString(R.string.call_region_three);
			break;
		case 4:
			name = context.getResources().getString(R.string.call_region_four);
			break;
		case 5:
			name = context.getResources().getString(R.string.call_region_five);
			break;
		case 6:
			name = context.getResources().getString(R.string.call_region_sex);
			break;
		case 7:
		case 101:
			name = context.getResources().getString(R.string.call_region_seven);
			break;
		}
		return name;
	}

	/**
	 * Levels 3 to 7 map to the letters "A" to "E", and 101 also maps to "E". Levels 1 and 2 return
	 * the localized region string instead of a letter, and any other level returns null.
	 */
	public final String getCallRangeLetter(int callLevel) {
		String name = null;
		switch (callLevel) {
		case 1:
		case 2:
			name = context.getResources().getString(R.string.call_region_two);
			break;
		case 3:
			name = "A";
			break;
		case 4:
			name = "B";
			break;
		case 5:
			name = "C";
			break;
		case 6:
			name = "D";
			break;
		case 7:
		case 101:
			name = "E";
			break;
		}
		return name;
	}

	/**
	 * msg.what carries the call-limit level, with -1 meaning none was obtained. A known level sets
	 * the letter and the prompt text. Levels 3–7 and 101 also get a colored span, levels 1 and 2
	 * color hostCenterText, and every "A."…"E." marker is made bold.
	 */
	public Handler callLimitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Logger.log(Log.DEBUG, "kpd  inprogress calllimithandle");
			if (msg.what != -1) {
				if (getCallRangeName(msg.what) != null) {
					callLimitLevel.setText(getCallRangeLetter(msg.what));
					hostDownText.setText(context.getResources().getString(R.string.call_range_prompt) + getCallRangeLetter(msg.what));
				}
			}
			// Built from the plain text, so spans from an earlier message are dropped and
			// reapplied.
			SpannableStringBuilder style = new SpannableStringBuilder(callRangeText.getText().toString());
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#e64b53"));
			if (msg.what != -1 && msg.what != 1 && msg.what != 2) {
				if (getCallRangeName(msg.what) != null) {
					// The span starts at the "X." marker and covers its two characters plus the
					// length of the range name. For level 4 it starts at "B." and runs for
					// getCallRangeName(4).length() + 2 characters.
					int index = callRangeText.getText().toString().indexOf(getCallRangeLetter(msg.what) + ".");
					style.setSpan(fcs, index, index + getCallRangeName(msg.what).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else if(msg.what == 1 || msg.what == 2){
				hostCenterText.setTextColor(Color.parseColor("#e64b53"));
			}
			
			if(msg.what != -1){
				if (getCallRangeName(msg.what) != null) {
					String textStr = callRangeText.getText().toString();
					String[] alphabet = {"A.","B.","C.","D." ,"E."};
					for(int i = 0;i<alphabet.length;i++){
						if(textStr.contains(alphabet[i])){
							int index = textStr.indexOf(alphabet[i]);
							style.setSpan(new StyleSpan(Typeface.BOLD), index, index + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						}
					}
					// For levels 1 and 2 the text is reset with bold markers only, since no
					// colored span was added to it.
					callRangeText.setText(style);
				}
			}
		}
	};

	/**
	 * Codes 1, 2, 5 and 6 re-merge the adapter with `conferences`. Code 3 launches a new call with
	 * the intent's lists, and code 4 shows the limit toast. The visibility block at the end runs
	 * for every code.
	 */
	public Handler conferenceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(conferences!=null){
				for (ConferenceInfo conference : conferences) {
					if(conference.getConference()!=null&&!conference.getConference().getStatus().equals("close")){
						conference.getConference().getStatus().equals("interrupt");
					}
				}
			}
			Logger.log(Log.DEBUG, "kpd  inprogress conferenceHandler----msg.what ==> " + msg.what);
			if (msg.what == 1) {
				Logger.log(Log.DEBUG, "mvt 本次网络获取的数据只保存到本地，不刷新 ----msg.what ==> " + msg.what);
				if (conferences != null) {
					adapter.mergeConferences(conferences);
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 2) {// 会议关闭状态更新
				if (conferences != null) {
					adapter.mergeConferences(conferences);
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 3) {
				// 新建重呼通话
				createMode = false;
				Intent intent = new Intent(PhoneMeetingInProgressActivity.this, RepeatCallPhoneMettingActivity.class);
				intent.putStringArrayListExtra("invited_users", invitedUsers);
				intent.putStringArrayListExtra("phones", phoneNumbers);
				startActivity(intent);
			} else if (msg.what == 4) {
				createMode = false;
				ToastUtil.show(String.format(context.getResources().getString(R.string.cannot_create_more),callLimit));
			} else if (msg.what == 5) {
				// The senders of 5 and 6 have just cleared or removed from a non-null list, so no
				// null check is done here.
				adapter.mergeConferences(conferences);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 6) {// 单条删除通话记录完成
				adapter.mergeConferences(conferences);
				adapter.notifyDataSetChanged();
			}
			// Shows the list, call-range bar and delete-all button when records exist, otherwise
			// the empty view.
			if (conferences != null && conferences.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				callRangeLayout.setVisibility(View.VISIBLE);
				deleteAllButton.setVisibility(View.VISIBLE);
				meetingList.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				meetingList.setVisibility(View.GONE);
				callRangeLayout.setVisibility(View.GONE);
				deleteAllButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shared cancel action for all dialogs. It also drops the static participant list shared with
	 * ConferenceHistoryHolder.
	 */
	public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (newAlertDialogUtil1 != null) {

				newAlertDialogUtil1.dismiss();

			}
			if (newAlertDialogUtil != null) {

				newAlertDialogUtil.dismiss();

			}
			if (ConferenceHistoryHolder.participants != null) {
				ConferenceHistoryHolder.participants = null;
			}

		}
	};

	/**
	 * Deletes each record from the store by id before clearing the in-memory list. An empty or
	 * null list leaves everything unchanged.
	 */
	public DialogInterface.OnClickListener deleteAllConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (conferences != null && conferences.size() > 0) {
				for (ConferenceInfo conference : conferences) {
					Logger.log(Log.DEBUG, "kpd delete all--id--->" + conference.getId());
					conferenceDb.deleteConferenceMerge(conference.getId());
				}
				conferences.clear();
				conferenceHandler.sendEmptyMessage(5);
			}
		}
	};
	public View.OnClickListener lookMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				lookMoreListener(null);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * 查看详细资费
	 */
	public void lookMoreListener(View v) {
		// Opens the cost screen only when a network is available. Request code 77 is matched in
		// onActivityResult.
		if (SystemUtil.isNetworkConnected(context)) {
			Intent intent = new Intent(PhoneMeetingInProgressActivity.this, PhoneCallLimitStatusAndCostActivity.class);
			startActivityForResult(intent, 77);
		} else {
			ToastUtil.show(context.getResources().getString(R.string.connect_network));
		}
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 111 from request 77 is used. Android delivers this before onResume, so the
		// refreshMeeting started there sees the new createMode. invitedUsers keeps its intent
		// value.
		if (requestCode == 77 && 111 == resultCode) {
			createMode = data.getBooleanExtra("create", false);
			phoneNumbers = data.getStringArrayListExtra("phones");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_list_activity);
		initTopBar(context.getResources().getString(R.string.conference_history));
		activity = this;
		newAlertDialogUtil = new DialogHelper(this);
		// Lowercased account name, used both as the local store key and as the server query
		// account.
		userAccount = getLoginConfig().getUserName().toLowerCase();
		phoneMode = getSliptSwitch().getPhoneMode();
		// In mode 1 the navigation overlay is shown until tapped. The preference
		// "is_show_phone_view" is saved as 2.
		if(phoneMode==1){
			context = this;
			navigationView = (RelativeLayout) findViewById(R.id.navigation_view);
			navigationView.setVisibility(View.VISIBLE);
			SelranoUtil.saveIntPreference(context, "is_show_phone_view", 2);
			navigationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickTracer.onClickStart(v);
					try {
						navigationView.setVisibility(View.GONE);
					} finally {
						ClickTracer.onClickEnd();
					}
				}
			});
		}
		init();
		// Must follow init(), because it sets the visibility of addButton.
		readIntentExtras();
		Logger.log(Log.DEBUG, "wqr --------  phonemettinginprogress ping");
		connectOpenService();
		updatePhoneConferenceData();//更新旧版本历史记录数据
	}

	/**
	 * 获取配置参数，判断创建时用的是否从电话簿过来 默认false
	 */
	public final void readIntentExtras() {
		// Missing extras give false for the flags and null for the lists.
		Intent intent = getIntent();
		this.createMode = intent.getBooleanExtra("create", false);
		invitedUsers = intent.getStringArrayListExtra("invited_users");
		phoneNumbers = intent.getStringArrayListExtra("phones");
		this.fromDialEdit = intent.getBooleanExtra("fromdialedit", false);
		if (this.fromDialEdit) {
			this.addButton.setVisibility(View.GONE);
		} else {
			this.addButton.setVisibility(View.VISIBLE);
		}
	}

	public final void showLoadingDialog() {
		// Creates the helper lazily, so this is usable even if onCreate's helper was never
		// assigned.
		if (newAlertDialogUtil == null) {
			newAlertDialogUtil = new DialogHelper(this);
		}
		newAlertDialogUtil.showProgressDialog(null, getResources().getString(R.string.wait_for_moment), null, true);
	}

	/**
	 * Set when the service connects and reset to null on disconnect. connectOpenService uses it to
	 * choose between binding and pinging.
	 */
	public IMConnection openService = null;
	/**
	 * Becomes true once bindService succeeds and stays true until disconnectOpenService unbinds.
	 */
	private boolean serviceBound;

	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.log(Log.DEBUG, "wqr  phone   onserviceconnected");
			openService = IMConnection.Stub.asInterface(service);
			try {

				Logger.log(Log.DEBUG, "wqr  phone   reconnected");
				// Reaching the service is followed at once by a pingConnection() call, the same call
				// connectOpenService makes when already bound.
				openService.pingConnection();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.log(Log.DEBUG, "wqr  phone   onServiceDisconnected");
			openService = null;
		}
	};

	public void connectOpenService() {
		if (openService == null) {
			// OR-assignment keeps the flag true when a later bind attempt returns false.
			serviceBound |= bindService(new Intent(this, OpenService.class), serviceConnection, Context.BIND_ABOVE_CLIENT);

			Logger.log(Log.DEBUG, "wqr ------------- phone  bindService ");
		} else {
			try {

				Logger.log(Log.DEBUG, "wqr ------------- phone  reconnection ");
				openService.pingConnection();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void disconnectOpenService() {
		if (serviceBound) {
			Logger.log(Log.DEBUG, "wqr ------------- phone  unbindService ");
			// Unbinds whenever a bind was made, connected or not.
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Marks every matching record "close", then always posts code 2, even when the list is null or
	 * nothing matched, so the visibility refresh still runs.
	 */
	public class ConferenceStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("metting_status_close".equals(action)) {
				String confId = intent.getStringExtra("confId");
				if (conferences != null)
					for (int i = 0; i < conferences.size(); i++) {
						// A missing confId extra is null, and equals(null) is false, so nothing is
						// marked.
						if (conferences.get(i).getId().equals(confId) && conferences.get(i).getConference() != null) {
							conferences.get(i).getConference().setStatus("close");
						}
					}
				conferenceHandler.sendEmptyMessage(2);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the service binding and the local receiver before clearing the list.
		disconnectOpenService();
		if (receiver != null) {
			AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
			receiver = null;
		}
		if(conferences!=null){
			conferences.clear();
		}
		
	}

	/**
	 * Reloads from the store on every resume, so edits made elsewhere show up here. refreshMeeting
	 * then runs whether or not records exist.
	 */
	@Override
	public void onResume() {
		super.onResume();
		List<ConferenceInfo> conferenceHistorys = conferenceDb.findConferenceMerges(userAccount);
		conferences = conferenceHistorys;
		if (conferences != null && conferences.size() > 0) {
			Logger.log(Log.DEBUG, "phoneinprogress--9999999999999999999->" + conferences.size());
			Logger.log(Log.DEBUG, "phoneinprogress--->" + conferences.size());
			// The loading dialog is shown and dismissed within this same UI-thread call.
			showLoadingDialog();
			emptyLayout.setVisibility(View.GONE);
			callRangeLayout.setVisibility(View.VISIBLE);
			deleteAllButton.setVisibility(View.VISIBLE);
			meetingList.setVisibility(View.VISIBLE);
			openPhone = 0;
			for (ConferenceInfo conference : conferences) {
				if(conference.getConference()!=null&&!conference.getConference().getStatus().equals("close")&&!conference.getConference().getStatus().equals("interrupt")){//关闭状态的会议不在统计内
					openPhone++;
				}
			}
			dismissProgressDialog();
			adapter.mergeConferences(conferences);
			adapter.notifyDataSetChanged();
			adapter.getCount();
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			meetingList.setVisibility(View.GONE);
			callRangeLayout.setVisibility(View.GONE);
			deleteAllButton.setVisibility(View.GONE);
			// The empty branch shows the level stored in the login config at once.
			// refreshMeeting's second thread later posts the server's level.
			int calllimit = getLoginConfig().getCallLimitLevel();
			callLimitHandler.sendEmptyMessage(calllimit);
		}
		refreshMeeting();
	}

	/**
	 * 根据服务器获取最新的语音会议
	 */
	public void refreshMeeting() {
		final FormApi formApi = new FormApi(activity);
		Thread thread = new Thread() {

			public void run() {
				super.run();
				Logger.log(Log.DEBUG, " kpd phone inprogress   start  thread one");
				List<PhoneConference> callList = formApi.getPhoneConferences(new DefaultResultListener(), userAccount, activity);

				// Raised before the create check, so that comparison already uses 5. For example,
				// with 2 open conferences, 2 < 5 posts 3 and the call starts.
				if(SelranoUtil.getAccountInfo(activity).getConferenceLevel()>0){
					callLimit = 5;
				}
				if (createMode == true) {
					// This compares the returned conferences not in "close" or "interrupt" against
					// the limit. Reaching it sends 4 and nothing is created.
					int openCount = 0;
					if (callList != null) {
						for (PhoneConference call : callList) {
							if (!"close".equals(call.getStatus()) && !"interrupt".equals(call.getStatus())) {
								openCount++;
							}
						}
					}
					if (openCount >= callLimit) {
						// 达到会议数量上限时不进行创建
						conferenceHandler.sendEmptyMessage(4);
					} else {
						conferenceHandler.sendEmptyMessage(3);
					}

				}
			};
		};

		thread.start();

		Thread thread1 = new Thread() {

			public void run() {
				super.run();
				Logger.log(Log.DEBUG, " kpd phone inprogress   start  thread two");
				// 更新通话限制
				callLimitInfo = formApi.getCallLimit(new DefaultResultListener(), userAccount);
				// Stays -1 when the server returns nothing, so callLimitHandler skips the
				// level-specific text.
				int level = -1;
				if (callLimitInfo != null) {
					level = callLimitInfo.getLevel();
				}
				callLimitHandler.sendEmptyMessage(level);
			};
		};
		thread1.start();

	}

	public final void dismissProgressDialog() {
		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
		}

	}


	// 创建新的会议聚合数据
	public void addFromServerDatas(List<PhoneConference> conferenceList) {
		if (conferences == null)
			conferences = new ArrayList<ConferenceInfo>();
		if (conferenceList != null && conferenceList.size() > 0) {
			for (PhoneConference serverConference : conferenceList) {
				ConferenceInfo conf = new ConferenceInfo();
				StringBuilder stringBuilder = new StringBuilder();
				if (serverConference.getParticipants() != null)
					for (ConferenceParticipant member : serverConference.getParticipants()) {
						Logger.log(Log.DEBUG, " kpd reset phonelist--name-->" + member.getUserId());
						stringBuilder.append(contactHelper.getContactName(StringUtil.formatUserId(member.getUserId())));
						stringBuilder.append(",");
					}
				String name = stringBuilder.toString();

				// Only the last entry is compared, so equal names that are not adjacent stay
				// separate.
				if (conferences.size() != 0 && conferences.get(conferences.size() - 1).getName().equals(name)) {
					conferences.get(conferences.size() - 1).setCount(conferences.get(conferences.size() - 1).getCount() + 1);
				} else {
					conf.setCount(1);
					conf.setName(name);
					conf.setId(serverConference.getId());
					conf.setTime(serverConference.getStartTime());
					conf.setConference(serverConference);
					conferences.add(conf);
				}
			}
		}
	}

	/**
	 * Runs only when the upgrade flag is 1 and no merged records exist yet. The preference is
	 * saved before the worker starts. The worker groups old conference rows like
	 * addFromServerDatas and saves them, then always posts 1 to loadHandler.
	 */
	public void updatePhoneConferenceData() {
		int upgradeCount = getSliptSwitch().getUpgradeFlag();
		int dataCount = PhoneConferenceManager.getInstance(appContext).countConferenceMerges();
		if(upgradeCount==1&&dataCount<=0){
			SelranoUtil.saveIntPreference(context, AppConstant.changeDb69Key, 2);
			showLoadingDialog();
			Thread workThread = new Thread(){
				@Override
				public void run() {
					super.run();
					PhoneConferenceManager aggregDb = PhoneConferenceManager.getInstance(appContext);
					List<PhoneConference> callList = aggregDb.findPhoneConferences();
					if (callList != null && callList.size() > 0) {
						List<ConferenceInfo> conferenceInfos = new ArrayList<>();
						for (PhoneConference serverConference : callList) {
							ConferenceInfo conf = new ConferenceInfo();
							StringBuilder stringBuilder = new StringBuilder();
							if (serverConference.getParticipants() != null)
								for (ConferenceParticipant member : serverConference.getParticipants()) {
									stringBuilder.append(ContacterManager.getInstance(context).getContactName(StringUtil.formatUserId(member.getUserId())));
									stringBuilder.append(",");
								}
							String name = stringBuilder.toString();
							if (conferenceInfos.size() != 0 && conferenceInfos.get(conferenceInfos.size() - 1).getName().equals(name)) {
								conferenceInfos.get(conferenceInfos.size() - 1).setCount(conferenceInfos.get(conferenceInfos.size() - 1).getCount() + 1);
								// Unlike addFromServerDatas, a merged group takes the id and
								// create time of its latest row.
								conferenceInfos.get(conferenceInfos.size()-1).setId(serverConference.getId());
								conferenceInfos.get(conferenceInfos.size()-1).setTime(serverConference.getCreateTime());
							} else {
								conf.setCount(1);
								conf.setName(name);
								conf.setId(serverConference.getId());
								conf.setTime(serverConference.getCreateTime());
								conferenceInfos.add(conf);
							}
						}
						if(conferenceInfos.size()>0){
							aggregDb.saveConferenceMerges(conferenceInfos);
						}

					}
					loadHandler.sendEmptyMessage(1);
				}
			};
			workThread.start();
		}
	}
	/**
	 * Dismisses the loading dialog and reloads the records for the account. The fresh list goes
	 * straight to the adapter without replacing `conferences`.
	 */
	public Handler loadHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dismissProgressDialog();
				List<ConferenceInfo> conferenceHistorys = conferenceDb.findConferenceMerges(userAccount);
				if (conferenceHistorys != null && conferenceHistorys.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					callRangeLayout.setVisibility(View.VISIBLE);
					deleteAllButton.setVisibility(View.VISIBLE);
					meetingList.setVisibility(View.VISIBLE);
					adapter.mergeConferences(conferenceHistorys);
					adapter.notifyDataSetChanged();
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					meetingList.setVisibility(View.GONE);
					callRangeLayout.setVisibility(View.GONE);
					deleteAllButton.setVisibility(View.GONE);
					// Same empty-state handling as onResume: shows the stored call-limit level at
					// once.
					int calllimit = getLoginConfig().getCallLimitLevel();
					callLimitHandler.sendEmptyMessage(calllimit);
				}
			}
		}
	};
}
