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
import app.store.NotificationType;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.IdentityUtils;
import com.raltarel.civetphone.view.widget.ContactPicker;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone metting screen: it lists members and their states, invites more, and keeps the call going
 * across exits through static state.
 */
public class PhoneMettingActivity extends BaseTopBarActivity {
	private LinearLayout footerLayout;
	private ImageButton inviteButton;
	String mettingName;
	List invitedUsers, newInvitedUsers, newInvitedPhones;
	public List invitedPhones;
	MettingHelper mettingHelper;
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
	 * 0 means onCreate starts a new metting. Back, Home or leaving the app sets it to 1, so
	 * reopening resumes the timer instead of inviting again.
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
	 * Static so the running time can be restored from chronometerBase after the activity is
	 * recreated.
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
		// New metting: the member list is reset to the owner alone, then the users and phones from
		// the intent extras are invited.
		if (inMetting == 0) {
			showProgressDialog(appContext.getResources().getString(2131296460));
			mettingInfo.members.clear();
			mettingInfo.members.add(mettingInfo.owner.getMember());

			Intent intent = getIntent();
			invitedUsers = intent.getStringArrayListExtra("invited_users");
			invitedPhones = intent.getStringArrayListExtra("phones");
			AppLog.log(3, new Object[] { "robin    owner  " + mettingInfo.owner.getName() });
			inviteMembers();
		} else {
			// Re-entry continues the timer from the stored base rather than starting again from
			// zero.
			chronometer.setBase(chronometerBase);
			chronometer.start();
		}
		memberList = (ListView) findViewById(R.id.member_list);
		AppLog.log(3, new Object[] { "robin  members  " + mettingInfo.members.size() });
		// Built after either branch, so it gets either the owner-only list or the existing
		// members.
		memberAdapter = new com.raltarel.civetphone.app.adapter.common.MettingMemberAdapter(appContext,
				mettingInfo.members, mettingInfo.memberStates, memberRemoveListener,
				memberMuteListener, memberKickListener, memberDetailListener);
		memberList.setAdapter(memberAdapter);

		inviteButton = (ImageButton) findViewById(R.id.btn_send);
		footerLayout = (LinearLayout) findViewById(R.id.include3);
		inviteButton.setVisibility(View.VISIBLE);
		inviteButton.setOnClickListener(inviteButtonListener);
		footerLayout.setOnClickListener(footerClickListener);

		// The notification id is the enum ordinal, so reordering NotificationType changes which
		// notification is cancelled.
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
		statusFilter.addAction("metting_change_status");
		statusFilter.addAction("metting_status_close");
		statusFilter.addAction("metting_owner_nophone");
		AppContext.getInstance().registerReceiver(this.statusReceiver, statusFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nulled after unregistering so a second onPause does not unregister the same receiver
		// twice.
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

		// Only result code 100 is handled, and data is read without a null check. The add thread
		// starts only if there are new users, new phones or selected phones.
		if (100 == resultCode) {
			this.newInvitedUsers = data.getStringArrayListExtra("invited_users");
			this.newInvitedPhones = data.getStringArrayListExtra("phones");

			List selectedPhones = getAppContext().selectedPhones;
			int addNumber = selectedPhones.size();

			showProgressDialog(appContext.getResources().getString(2131296471));
			if (((this.newInvitedUsers != null) && (this.newInvitedUsers.size() > 0))
					|| ((this.newInvitedPhones != null) && (this.newInvitedPhones.size() > 0)) || (addNumber > 0))
				new MettingAddMembersThread(this).start();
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
		// Key codes 4 and 3 are Back and Home. Both mark the metting as running, store state 7 and
		// finish. Returning false leaves every key to default handling.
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

		// Leaving for another app stores the same state as Back or Home, but the activity is not
		// finished.
		inMetting = 1;

		MettingDao sMettingHelper = MettingDao.getInstance(appContext);
		sMettingHelper.updateState(7);
	}

	private void showProgressDialog(String title) {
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
}
