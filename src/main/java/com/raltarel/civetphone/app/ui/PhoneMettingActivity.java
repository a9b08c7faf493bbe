/*
 * Runs a phone conference ("metting") through the FormApi meeting service. Each service call runs
 * on its own thread and posts a coded message to MettingHandler on the main looper, which updates
 * the shared member lists and the adapter. A new screen with inMetting 0 creates the metting with
 * the invited users and phones, and each successful create or add is followed by a state read that
 * rebuilds the member list. The static inMetting, chronometer base and metting id carry a running
 * metting across screen instances. close clears them and the member lists when the metting ends,
 * and broadcasts and clicks feed the same threads.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.data.dao.MettingDao;
import app.store.NotificationHelper.NotificationType;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.IdentityUtils;
import com.raltarel.civetphone.view.widget.ContactPicker;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;

import android.content.BroadcastReceiver;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import api.bridge.FormApi;
import app.api.DefaultResultListener;
import app.model2.ConferenceParticipant;
import app.model2.MeetingResult;
import app.model2.PhoneConference;
import app.util.ToastUtil;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.MeetingStatus;
import util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneMettingActivity extends BaseTopBarActivity {
	private LinearLayout footerLayout;
	private ImageButton inviteButton;
	String mettingName;
	List invitedUsers, newInvitedUsers, newInvitedPhones;
	public List invitedPhones;
	MettingHelper mettingInfo = new MettingHelper();
	Map userMap = new HashMap();
	Map phoneMap = new HashMap();
	ActionSheet actionSheet;
	public CenterProgressDialog progressDialog;
	ListView memberList;
	String ownerId;
	Context appContext;
	com.raltarel.civetphone.app.adapter.common.MettingMemberAdapter memberAdapter;
	private MettingStatusReceiver statusReceiver;
	Handler handler = new MettingHandler(this);
	/**
	 * 0 means no metting is running, so onCreate starts one; back, home or leaving the screen sets
	 * 1 so a new instance resumes the timer instead, and close sets 0 again.
	 */
	public static int inMetting = 0;
	View.OnClickListener contactClickListener = new MettingContactClickListener(this);
	View.OnClickListener memberClickListener = new MettingMemberClickListener(this);
	View.OnClickListener memberAddListener = new MettingMemberAddListener(this);
	View.OnClickListener memberKickListener = new MettingMemberKickListener(this);
	View.OnClickListener memberDetailListener = new MettingMemberDetailListener(this);
	View.OnClickListener inviteButtonListener = new MettingInviteButtonListener(this);
	View.OnClickListener footerClickListener = new MettingFooterClickListener(this);
	View.OnClickListener memberRemoveListener = new MettingMemberRemoveListener(this);

	@SuppressLint({ "NewApi" })
	View.OnClickListener memberCallListener = new MettingMemberCallListener(this);

	@SuppressLint({ "NewApi" })
	View.OnClickListener memberMuteListener = new MettingMemberMuteListener(this);
	View.OnClickListener hangupListener = new MettingHangupListener(this);
	public ContactPicker mettingDialog;

	View.OnClickListener mettingEndListener = new MettingEndListener(this);

	View.OnClickListener backClickListener = new MettingBackClickListener(this);
	/**
	 * Static with its base so a recreated screen keeps counting from the moment the metting was
	 * created.
	 */
	static Chronometer chronometer;
	static long chronometerBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903350);
		appContext = getApplicationContext();
		initTopBar(appContext.getResources().getString(2131296459));
		AppLog.log(3, new Object[] { "robin  locked  " + inMetting });
		ownerId = IdentityUtils.buildIdentity(AccountUtils.getLoginConfig(appContext, false).loginId, AccountUtils.getLoginConfig(appContext, false).domain);

		actionSheet = new ActionSheet(this);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		if (inMetting == 0) {
			showProgressDialog(appContext.getResources().getString(2131296460));
			// The owner is listed first so the screen shows someone before the service answers;
			// the first state read replaces the list.
			mettingInfo.members.clear();
			mettingInfo.members.add(mettingInfo.owner.getMember());

			Intent intent = getIntent();
			invitedUsers = intent.getStringArrayListExtra("invited_users");
			invitedPhones = intent.getStringArrayListExtra("phones");
			AppLog.log(3, new Object[] { "robin    owner  " + mettingInfo.owner.getName() });
			// The thread's answer is handled on the main looper, so it cannot run before onCreate
			// ends, and memberAdapter, set below, is ready by then.
			inviteMembers();
		} else {
			chronometer.setBase(chronometerBase);
			chronometer.start();
		}
		memberList = (ListView) findViewById(R.id.member_list);
		AppLog.log(3, new Object[] { "robin  members  " + mettingInfo.members.size() });
		memberAdapter = new com.raltarel.civetphone.app.adapter.common.MettingMemberAdapter(appContext,
				mettingInfo.members, mettingInfo.memberStates, memberRemoveListener,
				memberMuteListener, memberKickListener, memberDetailListener);
		memberList.setAdapter(memberAdapter);

		inviteButton = (ImageButton) findViewById(R.id.btn_send);
		footerLayout = (LinearLayout) findViewById(R.id.include3);
		inviteButton.setVisibility(View.VISIBLE);
		inviteButton.setOnClickListener(inviteButtonListener);
		footerLayout.setOnClickListener(footerClickListener);

		// The notification id is the ordinal of NotificationType.phonemetting; the same id is
		// cancelled on each activity result and in close.
		NotificationManager notificationManage = (NotificationManager) getSystemService("notification");
		notificationManage.cancel(NotificationType.phonemetting.ordinal());
	}

	final void inviteMembers() {
		new MettingInviteThread(this).start();
	}

	public final void startMettingThread() {
		new MettingStartThread(this).start();
	}

	public final void stopMettingThread() {
		new MettingStopThread(this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.statusReceiver = new MettingStatusReceiver(this, (byte) 0);
		IntentFilter statusFilter = new IntentFilter();
		// A member's state change, the metting's close and the owner having no phone;
		// MettingStatusReceiver handles each.
		statusFilter.addAction("metting_change_status");
		statusFilter.addAction("metting_status_close");
		statusFilter.addAction("metting_owner_nophone");
		AppContext.getInstance().registerReceiver(this.statusReceiver, statusFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.statusReceiver != null) {
			AppContext.getInstance().unregisterReceiver(this.statusReceiver);
			this.statusReceiver = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		NotificationManager notificationManage = (NotificationManager) getSystemService("notification");
		notificationManage.cancel(NotificationType.phonemetting.ordinal());

		// 100 is the code the picker opened by INVITE answers with. New members are added if the
		// picker returned users or phones, or if selectedPhones holds any.
		if (100 == resultCode) {
			this.newInvitedUsers = data.getStringArrayListExtra("invited_users");
			this.newInvitedPhones = data.getStringArrayListExtra("phones");

			List selectedPhones = getAppContext().selectedPhones;
			int addNumber = selectedPhones.size();

			if (((this.newInvitedUsers != null) && (this.newInvitedUsers.size() > 0))
					|| ((this.newInvitedPhones != null) && (this.newInvitedPhones.size() > 0)) || (addNumber > 0)) {
				showProgressDialog(appContext.getResources().getString(2131296471));
				new MettingAddMembersThread(this).start();
			}
		}
	}

	@Override
	public void initTopBar(String title) {
		this.backButton = ((ImageButton) findViewById(R.id.btn_menu));
		this.titleView = ((TextView) findViewById(R.id.tv_title));

		if (this.backButton != null) {
			this.backButton.setOnClickListener(this.backClickListener);
		}
		if ((this.titleView != null) && (title != null))
			this.titleView.setText(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 and 3 are the back and home key codes. The screen finishes without ending the metting
		// on the service; inMetting 1 makes the next onCreate resume the timer, and MettingDao
		// records state 7.
		if ((keyCode == 4) || (keyCode == 3)) {
			inMetting = 1;

			MettingDao sMettingHelper = MettingDao.getInstance(appContext);
			sMettingHelper.updateState(7);

			finish();
		}
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Same marking as onKeyDown, but the screen is not finished.
		inMetting = 1;

		MettingDao sMettingHelper = MettingDao.getInstance(appContext);
		sMettingHelper.updateState(7);
	}

	private void showProgressDialog(String title) {
		// A new dialog is built on each call and shown through the action sheet; MettingHandler
		// dismisses it on every message, whatever its code.
		CenterProgressDialog dialog = new CenterProgressDialog(appContext);
		dialog.setCenterProgressDialog(title);
		this.actionSheet.showDialog(dialog);
	}

	private void dismissProgressDialog() {
		this.actionSheet.dismissDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The running metting: its id on the meeting service, its members' jids and their call states
	 * (the lists AppContext keeps for the meeting screens, so they outlive this screen), and its owner.
	 */
	static class MettingHelper {
		/**
		 * Static, so the id survives a new screen instance and later threads address the same
		 * metting.
		 */
		static String id;
		final List members = AppContext.getInstance().members;
		final Map memberStates = AppContext.getInstance().memberstate;
		final MettingOwner owner = new MettingOwner();
	}

	/** The signed-in user, who starts the metting. */
	static class MettingOwner {
		/**
		 * The login username with the default domain added: the form member jids take, so KICK can
		 * compare it and refuse to remove the owner.
		 */
		String getMember() {
			return StringUtil.addDefaultDomain(app.util.SelranoUtil.getLoginConfig(AppContext.getInstance()).getUsername());
		}

		String getName() {
			return app.store.ContacterManager.getInstance(AppContext.getInstance()).getDisplayName(getMember());
		}
	}

	/** handler codes: the metting created (MeetingResult), members added (MeetingResult), the states read (PhoneConference), ended, a member kicked ("200"). */
	static final int CREATED = 0, ADDED = 1, STATES = 2, ENDED = 3, KICKED = 4;

	/** Creates the metting on the meeting service with the owner's number (the one the meeting screens keep) and the invited users and phones. */
	static class MettingInviteThread extends Thread {
		final PhoneMettingActivity activity;

		MettingInviteThread(PhoneMettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			AppContext app = AppContext.getInstance();
			// The owner's number is the country code (empty if null) followed by the contact
			// number, trimmed: "86" and "12345" give "8612345"; with no stored contact it is an
			// empty string.
			String phone = app.myContact == null ? "" : ((app.myContact.getCountryCode() == null ? "" : app.myContact.getCountryCode()) + app.myContact.getContactNum()).trim();
			MeetingResult result = new FormApi(app).createContactMetting(new DefaultResultListener(), activity.mettingInfo.owner.getMember(), phone,
					activity.invitedUsers, activity.invitedPhones, null);
			activity.handler.obtainMessage(CREATED, result).sendToTarget();
		}
	}

	/** Reads the metting's members and their call states as the meeting service keeps them. */
	static class MettingStartThread extends Thread {
		final PhoneMettingActivity activity;

		MettingStartThread(PhoneMettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Uses the id set when CREATED succeeded; the result may be null, which MettingHandler
			// ignores.
			PhoneConference conference = new FormApi(activity.appContext).getConferenceStateInProgress(new DefaultResultListener(), activity.mettingInfo.id);
			activity.handler.obtainMessage(STATES, conference).sendToTarget();
		}
	}

	/** Ends the metting on the meeting service. */
	static class MettingStopThread extends Thread {
		final PhoneMettingActivity activity;

		MettingStopThread(PhoneMettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The service's answer is not checked: MettingHandler closes the screen for any ENDED
			// message.
			activity.handler.obtainMessage(ENDED, new FormApi(activity.appContext).endConference(new DefaultResultListener(), activity.mettingInfo.id)).sendToTarget();
		}
	}

	/** Invites the users and phones the picker returned, and the phones chosen from the device's contacts. */
	static class MettingAddMembersThread extends Thread {
		final PhoneMettingActivity activity;

		MettingAddMembersThread(PhoneMettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Picker phones come first, then the phones in the app context's selectedPhones;
			// newInvitedUsers is passed as it is and may be null.
			List phones = new ArrayList();
			if (activity.newInvitedPhones != null) {
				phones.addAll(activity.newInvitedPhones);
			}
			phones.addAll(activity.getAppContext().selectedPhones);
			MeetingResult result = new FormApi(activity.appContext).addMemberContactMetting(new DefaultResultListener(), activity.mettingInfo.id,
					activity.newInvitedUsers, phones, null);
			activity.handler.obtainMessage(ADDED, result).sendToTarget();
		}
	}

	/** Kicks a member (the jid) out of the metting on the meeting service. */
	static class MettingKickThread extends Thread {
		final PhoneMettingActivity activity;
		final String jid;

		MettingKickThread(PhoneMettingActivity activity, String jid) {
			this.activity = activity;
			this.jid = jid;
		}

		@Override
		public void run() {
			// jid here is the user part only. On "200" it is posted back and the handler adds the
			// default domain again to find the member; any other answer posts null and shows
			// kickout_fail.
			String result = new FormApi(activity.appContext).kickMemberContactMetting(new DefaultResultListener(), activity.mettingInfo.id, jid);
			activity.handler.obtainMessage(KICKED, "200".equals(result) ? jid : null).sendToTarget();
		}
	}

	/** The answers of the meeting service (see the codes above). */
	static class MettingHandler extends Handler {
		final PhoneMettingActivity activity;

		MettingHandler(PhoneMettingActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dismissProgressDialog();
			MettingHelper metting = activity.mettingInfo;
			// CREATED and ADDED share the success path: a "200" answer leads to a state read so
			// the list shows the service's view. Only CREATED stores the metting id and starts the
			// timer from now.
			if (msg.what == CREATED || msg.what == ADDED) {
				MeetingResult result = (MeetingResult) msg.obj;
				if (result != null && "200".equals(result.getResult())) {
					if (msg.what == CREATED) {
						metting.id = result.getMeetingId();
						chronometerBase = SystemClock.elapsedRealtime();
						chronometer.setBase(chronometerBase);
						chronometer.start();
					}
					activity.startMettingThread();
				} else if (msg.what == ADDED) {
					ToastUtil.show(activity.getString(R.string.add_fail));
				} else {
					ToastUtil.show(activity.getString(result != null && ("-2".equals(result.getResult()) || "-3".equals(result.getResult()))
							? R.string.telephone_occupied : R.string.exception_error));
					close(activity);
				}
			} else if (msg.what == STATES && msg.obj != null) {
				// The list is rebuilt from the participants in the service's order, replacing the
				// owner entry added in onCreate; each status must be the exact name of a CallState
				// constant, since Enum.valueOf throws otherwise.
				metting.members.clear();
				metting.memberStates.clear();
				for (ConferenceParticipant p : ((PhoneConference) msg.obj).getParticipants()) {
					MeetingStatus status = new MeetingStatus();
					status.setJid(StringUtil.addDefaultDomain(p.getParticipantName()));
					status.status = MeetingStatus.CallState.valueOf(p.getStatus());
					metting.members.add(status.getJid());
					metting.memberStates.put(status.getJid(), status);
				}
				activity.memberAdapter.notifyDataSetChanged();
			} else if (msg.what == ENDED) {
				close(activity);
			} else if (msg.what == KICKED) {
				if (msg.obj == null) {
					ToastUtil.show(activity.getString(R.string.kickout_fail));
				} else {
					metting.members.remove(StringUtil.addDefaultDomain((String) msg.obj));
					activity.memberAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** The metting is over: its members are dropped and the screen closes. */
	static void close(PhoneMettingActivity activity) {
		// members and memberStates are the app context's lists, so clearing them also empties what
		// other meeting screens see.
		activity.mettingInfo.members.clear();
		activity.mettingInfo.memberStates.clear();
		inMetting = 0;
		((NotificationManager) activity.getSystemService("notification")).cancel(NotificationType.phonemetting.ordinal());
		activity.finish();
	}

	/** What the meeting service says while the metting runs: a member's state changed, the metting closed, the owner has no phone. */
	static class MettingStatusReceiver extends BroadcastReceiver {
		final PhoneMettingActivity activity;

		MettingStatusReceiver(PhoneMettingActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is the owner-no-phone one, the only one left in the filter.
			if ("metting_change_status".equals(intent.getAction())) {
				activity.startMettingThread();
			} else if ("metting_status_close".equals(intent.getAction())) {
				close(activity);
			} else {
				ToastUtil.show(activity.getString(R.string.telephone_occupied));
			}
		}
	}

	/** The screen's clicks; the member rows' buttons carry the member's jid as their tag. */
	static class MettingClickListener implements View.OnClickListener {
		static final int BACK = 0, INVITE = 1, END = 2, KICK = 3, MUTE = 4, DETAIL = 5, CALL = 6;
		final PhoneMettingActivity activity;
		final int action;

		MettingClickListener(PhoneMettingActivity activity, int action) {
			this.activity = activity;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// Rows tag their buttons with the member's jid; a view without a String tag gives
			// null, and the member actions then do nothing.
			String jid = v.getTag() instanceof String ? (String) v.getTag() : null;
			if (action == BACK) {
				// Same path as the hardware back key: the metting keeps running and the screen
				// finishes.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} else if (action == INVITE) {
				// the meeting picker, as the call screen opens it to add members; it answers 100
				Intent intent = new Intent(activity, ContacterForCallActivityCopy.class);
				// The picker gets a copy of the current member jids, and its answer returns
				// through onActivityResult with code 100.
				intent.putStringArrayListExtra("userlist", new ArrayList<String>(activity.mettingInfo.members));
				intent.putExtra("response", "addmettingmember");
				activity.startActivityForResult(intent, 100);
			} else if (action == END) {
				activity.showProgressDialog(activity.getString(R.string.in_ending));
				activity.stopMettingThread();
			} else if (action == KICK && jid != null) {
				// The owner cannot kick themselves; for anyone else only the user part of the jid
				// is sent.
				if (jid.equals(activity.mettingInfo.owner.getMember())) {
					ToastUtil.show(activity.getString(R.string.no_kick_myself));
				} else {
					activity.showProgressDialog(activity.getString(R.string.in_kicking));
					new MettingKickThread(activity, StringUtil.getUserPart(jid)).start();
				}
			} else if (action == MUTE && jid != null) {
				MeetingStatus status = (MeetingStatus) activity.mettingInfo.memberStates.get(jid);
				// Only a connected member can be muted. connectCount flips locally between 1 and 0
				// (2 also becomes 1); no service call is made, and the adapter just redraws.
				if (status == null || status.getStatus() != MeetingStatus.CallState.connected) {
					ToastUtil.show(activity.getString(R.string.no_connect_no_mute));
				} else {
					status.setConnectCount(status.getConnectCount() == 1 ? 0 : 1);
					activity.memberAdapter.notifyDataSetChanged();
				}
			} else if (action == DETAIL && jid != null) {
				activity.startActivity(new Intent(activity, FriendInfoActivity.class).putExtra("friendJID", jid));
			} else if (action == CALL && jid != null) {
				// Re-invites just this jid: picker phones and selectedPhones are cleared so
				// MettingAddMembersThread adds nobody else; no progress dialog is shown for it.
				activity.newInvitedUsers = new ArrayList();
				activity.newInvitedUsers.add(jid);
				activity.newInvitedPhones = null;
				activity.getAppContext().selectedPhones.clear();
				new MettingAddMembersThread(activity).start();
			}
		}
	}

	static class MettingBackClickListener extends MettingClickListener {
		MettingBackClickListener(PhoneMettingActivity activity) { super(activity, BACK); }
	}

	static class MettingInviteButtonListener extends MettingClickListener {
		MettingInviteButtonListener(PhoneMettingActivity activity) { super(activity, INVITE); }
	}

	static class MettingMemberAddListener extends MettingClickListener {
		MettingMemberAddListener(PhoneMettingActivity activity) { super(activity, INVITE); }
	}

	/** The footer ends the metting, as the end and hang-up buttons do. */
	static class MettingFooterClickListener extends MettingClickListener {
		MettingFooterClickListener(PhoneMettingActivity activity) { super(activity, END); }
	}

	static class MettingEndListener extends MettingClickListener {
		MettingEndListener(PhoneMettingActivity activity) { super(activity, END); }
	}

	static class MettingHangupListener extends MettingClickListener {
		MettingHangupListener(PhoneMettingActivity activity) { super(activity, END); }
	}

	static class MettingMemberKickListener extends MettingClickListener {
		MettingMemberKickListener(PhoneMettingActivity activity) { super(activity, KICK); }
	}

	/**
	 * Removing a member works the same as kicking.
	 */
	static class MettingMemberRemoveListener extends MettingClickListener {
		MettingMemberRemoveListener(PhoneMettingActivity activity) { super(activity, KICK); }
	}

	static class MettingMemberMuteListener extends MettingClickListener {
		MettingMemberMuteListener(PhoneMettingActivity activity) { super(activity, MUTE); }
	}

	static class MettingMemberDetailListener extends MettingClickListener {
		MettingMemberDetailListener(PhoneMettingActivity activity) { super(activity, DETAIL); }
	}

	/**
	 * A tap on the member opens the same detail screen as the detail button.
	 */
	static class MettingMemberClickListener extends MettingClickListener {
		MettingMemberClickListener(PhoneMettingActivity activity) { super(activity, DETAIL); }
	}

	/** A member or contact tapped is called (again) into the metting. */
	static class MettingMemberCallListener extends MettingClickListener {
		MettingMemberCallListener(PhoneMettingActivity activity) { super(activity, CALL); }
	}

	/**
	 * A tapped contact is called into the metting the same way as a member.
	 */
	static class MettingContactClickListener extends MettingClickListener {
		MettingContactClickListener(PhoneMettingActivity activity) { super(activity, CALL); }
	}
}
