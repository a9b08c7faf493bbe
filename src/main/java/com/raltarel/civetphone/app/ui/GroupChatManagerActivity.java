/*
 * Screen for managing one group chat room: it loads the room and its members from ConferenceDao,
 * shows owner-only controls, and lets the user toggle invite confirmation, remove departed members
 * or pick a new owner. onCreate reads the intent, binds OpenService, finds the views and then runs
 * init, which needs the fields set by those earlier steps. Removing members builds a MultiBean
 * that a worker thread sends through the bound IMConnection, and the outcome comes back to the
 * main-thread handler as a message code. The invite toggle is handed to InviteSwitchUpdateThread,
 * and a picked owner is returned to the caller through setResult before finishing.
 */
package com.raltarel.civetphone.app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.MultiBean;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import app.util.ToastUtil;

import app.dialog.DialogHelper;

import app.store.ConferenceDao;

import java.util.LinkedList;
import java.util.List;

import app.model2.SortableItem;
import app.model2.ConferenceInfo2;

import util.StringUtil;
import app.util.SelranoUtil;

import logging.Logger;

import trace.ClickTracer;

public class GroupChatManagerActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public TextView cleanLeavejobView;
	public Switch inviteSwitch;
	public RelativeLayout managerLayout;
	public TextView managerPrompt;
	public RelativeLayout changeOwnerLayout;
	public String roomId;
	public List<SortableItem> members;
	public ConferenceDao accountManager;
	public String loginName;
	public ConferenceInfo2 roomInfo;
	/**
	 * Gate for onCheckedChanged. While it is false, changes made to the switch from code send no
	 * update. init sets it true only after loading a non-null room, and InviteRevertThread clears
	 * it around its revert.
	 */
	public boolean initialized = false;
	public DialogHelper dialogHelper;
	public IMConnection mConnection = null;
	/**
	 * True once any bindService call has succeeded; unbindOpenService checks it so that unbind is
	 * only called for a binding that was made.
	 */
	private boolean serviceBound;

	/**
	 * mConnection stays null until the binding completes, so operateMultiBean may find no service
	 * and report code -1.
	 */
	public ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 建立连接时得到IMConnection的实例
			mConnection = IMConnection.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mConnection = null;
		}
	};

	/**
	 * Closes the confirm dialog and starts the removal; removeLeaveJobMembers then replaces
	 * dialogHelper with a new progress dialog.
	 */
	public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
			removeLeaveJobMembers();
		}
	};

	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		// cancel
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};
	/**
	 * Receives operateMultiBean outcomes on the main thread: -2 for a RemoteException, -1 for a
	 * failed send or a missing service, or the action's ordinal on success. Ordinals are never
	 * negative, so they cannot collide with the error codes. Every message closes the progress
	 * dialog first.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case -2:
				ToastUtil.show(context.getResources().getString(
						R.string.connect_error));
				break;
			case -1:
				ToastUtil.show(getResources().getString(R.string.io_exception));
				break;

			default:
				if (msg.what == MultiBean.GroupAction.kickLeaveJobMembers
						.ordinal()) {
					if (NotifyService.remoteService != null) {
						// Rejoin errors are only printed, so the activity still finishes after a
						// successful kick.
						try {
							if (NotifyService.remoteService.isAuthenticated()) {
								NotifyService.remoteService.rejoinRoom(roomId,
										true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Result code 1475 reports the successful removal to the caller.
					setResult(1475);
					finish();
				}
				break;
			}
		}
	};

	public final void dismissProgressDialog() {
		if (dialogHelper != null)
			dialogHelper.dismiss();
	}

	/**
	 * Needs roomId, loginName and accountManager from parserIntent and the views from initViews.
	 * When roomInfo is null, no view is changed and initialized stays false, so the switch never
	 * sends updates.
	 */
	public final void init() {
		roomInfo = accountManager.getConfInfo(roomId);
		members = accountManager.getOccupantsWithStatus(roomId, roomInfo,
				loginName);
		if (roomInfo != null) {
			if (roomInfo.getIsAdmin() == 1) {
				managerLayout.setVisibility(View.VISIBLE);
				managerPrompt.setVisibility(View.VISIBLE);
			} else {// 判断群主是否离职
				managerLayout.setVisibility(View.GONE);
				managerPrompt.setVisibility(View.GONE);
				// For a non-owner, the clean-up entry is hidden when the owner's id, with the
				// login domain added, is reported as departed.
				if (StringUtil.hasValue(roomInfo.getAdmin())) {//如果群主离职
					if (SelranoUtil.isDeparted(
							context,
							StringUtil.addDomain(roomInfo.getAdmin(),
									SelranoUtil.getLoginConfig(appContext).getDomain()))) {
						cleanLeavejobView.setVisibility(View.GONE);
					}
				}

			}
			// This runs before initialized is set, so the listener ignores this change made from
			// code; flags 1 means checked.
			inviteSwitch.setChecked(roomInfo.getFlags() == 1);
			initialized = true;
		}
	}
	
	public void bindOpenService(){
		if (mConnection == null) {
			Intent intent = new Intent(GroupChatManagerActivity.this,
					OpenService.class);
			// The |= keeps the flag true after an earlier success, even if a later bind returns
			// false.
			serviceBound |= this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void unbindOpenService(){
		if(serviceBound){
			this.unbindService(connection);
			serviceBound = false;
		}
	}

	/**
	 * 打开群成员选择页
	 * 
	 * @Title: openOccupantsPicker
	 */
	public final void openOccupantsPicker() {
		Intent intent = new Intent(context, OccupantsActivity.class);
		intent.putExtra("roomId", roomId);
		intent.putExtra("changeOwner", true);
		// containself is true only when the user is not the owner and the owner is departed; for
		// an owner it is always false.
		if (roomInfo.getIsAdmin() == 1) {
			intent.putExtra("containself", false);
		} else {
			if (SelranoUtil.isDeparted(
					context,
					StringUtil.addDomain(roomInfo.getAdmin(),
							SelranoUtil.getLoginConfig(appContext).getDomain()))) {
				intent.putExtra("containself", true);
			} else {
				intent.putExtra("containself", false);
			}
		}
		// Request code 2005 is matched in onActivityResult.
		startActivityForResult(intent, 2005);
	}

	/**
	 * 返回结果
	 * 
	 * @Title: returnOccupantJid
	 * @param jid
	 */
	public final void returnOccupantJid(String jid) {
		if (jid != null) {
			Intent intent = new Intent();
			intent.putExtra("occupant_jid", jid);
			setResult(1474, intent);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel for request 2005 forwards the picked jid. An exception
		// while reading it is only printed, and the activity stays open.
		if (resultCode != RESULT_CANCELED) {// 是否点击了返回键
			switch (requestCode) {
			case 2005:
				try {
					String jid = data.getStringExtra("occupant_jid");
					returnOccupantJid(jid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.groupchat_invite_switch:
			if (initialized) {
				int newState;
				// Maps the switch to the server value: checked sends 1, unchecked sends 0.
				if (isChecked) {
					newState = 1;
				} else {
					newState = 0;
				}
				updateInviteSwitch(newState, button);
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 
	 * 更新开关状态
	 * 
	 */
	public final void updateInviteSwitch(final int newState, final View view) {
		showProgressDialog(getResources().getString(R.string.modifing));
		// The worker reports back by posting InviteResultThread or InviteRevertThread to the
		// switch, and either of them closes this progress dialog.
		new InviteSwitchUpdateThread(this, newState, view).start();
	}

	@Override
	public void onClick(View view) {
		ClickTracer.onClickStart(view);
		try {
			switch (view.getId()) {
			case R.id.clean_leavejob_members:
				confirmDeleteLeaveJobMembers();
				break;
			case R.id.change_muc_owner:
				openOccupantsPicker();
				break;
			default:
				break;
			}
		} finally {
			ClickTracer.onClickEnd();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_manager);
		initTopBar(getResources().getString(R.string.groupchat_manager));
		// parserIntent must run before init because it sets roomId, loginName and accountManager.
		// Binding completes asynchronously, so mConnection may still be null after this.
		parserIntent();
		bindOpenService();
		initViews();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		members.clear();

		dialogHelper.dismiss();

		dialogHelper = null;
		unbindOpenService();
	}

	public final void initViews() {
		inviteSwitch = (Switch) findViewById(R.id.groupchat_invite_switch);
		inviteSwitch.setOnCheckedChangeListener(this);
		cleanLeavejobView = (TextView) findViewById(R.id.clean_leavejob_members);
		findViewById(R.id.clean_leavejob_members).setOnClickListener(this);
		changeOwnerLayout = (RelativeLayout) findViewById(R.id.change_muc_owner);
		changeOwnerLayout.setOnClickListener(this);
		managerLayout = (RelativeLayout) findViewById(R.id.groupchat_manager_layout);
		managerPrompt = (TextView) findViewById(R.id.groupchat_manager_prompt);
	}

	@Override
	public void parserIntent() {
		Intent intent = getIntent();
		// getExtras must be non-null. The roomId extra is the key for every DAO and service call
		// here.
		roomId = intent.getExtras().getString("roomId");
		dialogHelper = new DialogHelper(this);
		accountManager = ConferenceDao.getInstance(context);
		// The lowercased name goes to getOccupantsWithStatus and, with the default domain added,
		// to the invite update.
		loginName = getLoginConfig().getUserName().toLowerCase();
	}
	
	public final void operateMultiBean(final MultiBean bean){
		showProgressDialog(getResources().getString(R.string.in_process));
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean flag = false;
				// Read once into a local, so a disconnect on the main thread between the null
				// check and the call cannot null it here.
				IMConnection service = mConnection;
				if (service != null) {
					try {
						flag = service.sendMulti(bean);
						Logger.log(Log.DEBUG,
								"kt----GroupChatSettingActivity    operateMultiBean---Action---"
										+ bean.getAction() + "===flag===="
										+ flag);
						if (flag) {
							// On success the action's ordinal is posted, and the handler matches
							// it against kickLeaveJobMembers.
							handler.sendEmptyMessage(bean.getAction().ordinal());
							Logger.log(Log.DEBUG,
									"kt----GroupChatSettingActivity    operateMultiBean---Action---"
											+ bean.getAction()
											+ "===what===="
											+ bean.getAction().ordinal());
						} else {
							handler.sendEmptyMessage(-1);
						}
					} catch (RemoteException e) {
						handler.sendEmptyMessage(-2);
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(-1);
				}
				super.run();
			}
		};
		thread.start();
	}
	
	public final void removeLeaveJobMembers() {
		final MultiBean bean = new MultiBean(
				MultiBean.GroupAction.kickLeaveJobMembers);
		// The room is sent as its user part only, while the acting user gets the default domain
		// added.
		bean.setRoomId(StringUtil.getUserPart(roomId));
		bean.setUseJid(StringUtil.addDefaultDomain(getLoginConfig().getUserName()
				.toLowerCase()));
		LinkedList<String> removeMembers = new LinkedList<String>();
		// With a null or empty member list, nothing is sent and no toast is shown.
		if (members != null && members.size() > 0) {
			int length = members.size();
			for (int i = 0; i < length; i++) {
				// A member counts as departed if its group equals either of the two labels, or if
				// SelranoUtil.isDeparted reports it.
				if (members.get(i)
						.getGroup() != null
						&& !members.get(i)
								.getGroup().isEmpty()
						&& (members.get(i)
								.getGroup().equals("離職") || members
								.get(i)
								.getGroup().equals("离职"))) {
					removeMembers.add(members.get(i).getId());
				} else {
					if( SelranoUtil.isDeparted(context, members.get(i).getId())){
						removeMembers.add(members.get(i).getId());
					}
				}
			}
			// For example, member A with a departed group label and member B for whom isDeparted
			// is true both join removeMembers. If no member qualifies, only the no-members toast
			// appears.
			if (removeMembers.size() > 0) {
				bean.setMembers(removeMembers);
				operateMultiBean(bean);
			}else{
				ToastUtil.show(getResources().getString(R.string.no_leavejob_members_alert));
			}
		}
	}

	public final void confirmDeleteLeaveJobMembers() {
		dialogHelper.showConfirmDialog("", getResources().getString(R.string.del_leavejob_members_alert),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm), confirmListener, cancelListener);
	}

	public final void showProgressDialog(String message) {
		// Each call replaces dialogHelper with a new helper, so dismissProgressDialog closes only
		// the latest dialog. The helper made in parserIntent serves the confirm prompt.
		dialogHelper = new DialogHelper(this);
		dialogHelper.showProgressDialog("", message, null, true);
	}

}
