/*
 * Account-and-security settings screen that shows the user's phone, email, selrano ID and a masked
 * password, and opens the screens that change them. onCreate runs init and only then sets
 * initialized, so the device-verification switch sends requests only for user changes; each
 * request runs DeviceVerifyThread behind a progress dialog that its posted result runnable
 * dismisses. Each resume fills rows from the cached card, then loadVCardInfo refetches it while
 * AccountBroadcastReceiver applies later updates. An ID change goes through a dialog, checkData, a
 * confirmation and SelranoIdUpdateTask; logout removes subscription shortcuts before loginOut.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.ByteLengthFilter;
import app.util.ToastUtil;

import api.bridge.AccountApi;

import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.BoundedHolder;
import app.model2.PreferenceConfig;
import app.model2.SubscribeMainBean;
import app.store.SafeLoginStore;
import app.store.SubscribeManager;
import app.store.VCardDao;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import selrano.config.AppConstant;

import java.util.List;
import java.util.Locale;

/**
 * 设置页--> 账号安全页面
 */
public class SettingsAccountActivity extends BaseActivity {
	public SharedPreferences prefs;
	/**
	 * Set to the most recent instance in onCreate and returned by getInstance; onDestroy does not
	 * clear it.
	 */
	public static SettingsAccountActivity instance;
	public CancellationSignal cancellationSignal;
	public FingerprintManager.AuthenticationCallback fingerprintCallback;
	/**
	 * True while the fingerprint dialog waits for a finger; onResume restarts authentication when
	 * it is set, and success or dismissing the dialog clears it.
	 */
	public boolean pending = false;
	/**
	 * Only a loop counter for building the masked password in init.
	 */
	public int activityCounter;
	public AccountBroadcastReceiver receiver = null;

	public TextView selranoIdText;
	public TextView pwdText;

	// 编辑ID的控件
	public EditText selranoIdEdit;
	// 编辑ID的自定义布局
	public View idDialogView;

	public Switch fingerprintSwitch;
	// 二次验证switch
	public Switch deviceVerifySwitch;
	/**
	 * Set to true through setFingerprintEnabled when fingerprint authentication succeeds.
	 */
	public boolean enabled;
	public View selranoIdSign = null;

	// 是否已经初始化
	public boolean initialized = false;

	public VCardInfo vCardInfo;
	public PreferenceConfig loginConfig;
	public TextView myPhoneText;
	public TextView myEmailText;
	public LinearLayout selranoIdLayout;
	public LinearLayout myPhoneLayout;
	public LinearLayout myEmailLayout;
	public LinearLayout myPwdLayout;
	public LinearLayout frequentlyLayout;
	public LinearLayout deviceVerifyLayout;
	public LinearLayout logoutButton;
	public LinearLayout backupRestoreLayout;
	public TextView fingerprintNotice;
	public TextView deviceVerifyNotice;
	/**
	 * Saved device-verification flag read in init; 0 leaves the switch unchecked, any other value
	 * checks it.
	 */
	public int deviceVerifyStatus;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.setContentView(R.layout.mysettings_account);
		selranoIdEdit = (EditText) findViewById(R.id.editid);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getWindow().setNavigationBarColor(
					getResources().getColor(R.color.assist_divide_line_color));
		}
		// 标题
		String title = getResources().getString(
				R.string.setting_account_and_security);
		initTopBar(title);
		init();
		// initialized stays false until init has applied the saved switch state, so that
		// setChecked call does not trigger a server request.
		initialized = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		phoneClickListener = null;
		emailClickListener = null;
		pwdClickListener = null;
		// The receiver is registered in refreshAndRegister; this is the only place it is removed.
		AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Fills rows from the locally stored card first for an immediate display, then
		// loadVCardInfo replaces them with the server copy once fetched.
		refreshAndRegister();
		loadVCardInfo();
		// A pending fingerprint prompt needs authentication restarted with the signal and callback
		// that FingerPrint created; below API 23 there is no callback, so the dialog is just
		// closed.
		if (pending) {
			// api 23 以上
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				FingerprintManager fingerManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
				fingerManager.authenticate(null, cancellationSignal,
						0 /* flags */, fingerprintCallback, null);
			} else {
				newAlertDialogUtil.dismiss();
			}
		}
		super.onResume();
	}

	/**
	 * Fetches the card off the UI thread and fills phone and email; a blank field shows the
	 * not-set text, and a null result leaves both rows unchanged.
	 */
	public final void loadVCardInfo() {
		new AsyncTask<Void, Void, VCardInfo>() {

			@Override
			public VCardInfo doInBackground(Void... arg0) {
				PreferenceConfig config = SelranoUtil
						.getLoginConfig(AppContext.getAppContext());
				return fetchVCardInfo(config);
			}

			@Override
			public void onPostExecute(VCardInfo result) {
				if (myPhoneText != null && result != null) {
					StringUtil.isBlank(result.getSuperNotesEmail());

					if (StringUtil.hasValue(result.getContactMobile())) {
						myPhoneText.setText(result.getContactMobile());
					} else {
						myPhoneText.setText(R.string.not_set);
					}

					if (StringUtil.hasValue(result.getContactEmail())) {
						myEmailText.setText(result.getContactEmail());
					} else {
						myEmailText.setText(R.string.not_set);
					}

					if (StringUtil.hasValue(result.getContactEmail())
							&& result.getContactEmail().endsWith("/verfying")) {
						myEmailText.setText(R.string.email_not_validate);
					}
				}
				super.onPostExecute(result);
			}

		}.execute();

	}

	public final void init() {

		// Read before the switch listener is attached and used below to set the switch's initial
		// state.
		deviceVerifyStatus = SafeLoginStore.getInstance(context).getNeedSafeLogin(context);

		// 创建广播接收者
		receiver = new AccountBroadcastReceiver();

		// 获取当前用户的信息
		loginConfig = getLoginConfig();

		selranoIdText = (TextView) findViewById(R.id.selranoIdTV);
		pwdText = (TextView) findViewById(R.id.tv_my_pwd);

		// One asterisk per character of the stored description, so an 8-character value displays
		// as ********.
		StringBuilder builder = new StringBuilder();
		activityCounter = 1;
		while (activityCounter <= SelranoUtil.getLoginConfig(context).getDescription().length()) {
			builder.append("*");
			activityCounter++;
		}
		pwdText.setText(builder);

		// 指纹登录相关
		fingerprintSwitch = (Switch) findViewById(R.id.change_finger_login_lock_set);
		RelativeLayout finger_prinit_layout = (RelativeLayout) findViewById(R.id.finger_print_login_lock);
		fingerprintNotice = (TextView) findViewById(R.id.notice_fingerprint_login);

		selranoIdLayout = (LinearLayout) findViewById(R.id.civetid_layout);
		selranoIdSign = findViewById(R.id.selrano_id_sign);

		// 设置手机号
		myPhoneLayout = (LinearLayout) findViewById(R.id.my_phone_layout);
		myPhoneText = (TextView) findViewById(R.id.my_phone_text);
		myPhoneLayout.setOnClickListener(phoneClickListener);

		// 设置邮箱
		myEmailLayout = (LinearLayout) findViewById(R.id.my_email_layout);
		myEmailText = (TextView) findViewById(R.id.my_email_text);
		myEmailLayout.setOnClickListener(emailClickListener);

		// 设置密码
		myPwdLayout = (LinearLayout) findViewById(R.id.my_pwd_layout);
		myPwdLayout.setOnClickListener(pwdClickListener);

		// 设备管理
		frequentlyLayout = (LinearLayout) findViewById(R.id.frequently);
		frequentlyLayout.setOnClickListener(frequentlyClickListener);

		deviceVerifyNotice = (TextView) findViewById(R.id.notice_device_verification);
		deviceVerifyLayout = (LinearLayout) findViewById(R.id.device_verification);
		deviceVerifySwitch = (Switch) findViewById(R.id.accepted_device_verification);

		deviceVerifyNotice.setVisibility(View.VISIBLE);
		deviceVerifyLayout.setVisibility(View.VISIBLE);

		// The listener ignores changes while initialized is false, which covers the setChecked
		// calls just below and the reset done by DeviceVerifyFailureThread.
		deviceVerifySwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (initialized) {
							// Checking the switch sends value 1 with previous 1; if the request
							// fails, previous 1 makes DeviceVerifyFailureThread uncheck the switch
							// again.
							int value = (isChecked == true ? 1 : 0);
							int previous = (isChecked == true ? 1 : 0);
							setDeviceVerification(value, previous, buttonView);
						}
					}
				});
		if (deviceVerifyStatus == 0) {
			deviceVerifySwitch.setChecked(false);
		} else {
			deviceVerifySwitch.setChecked(true);
		}

		// 退出按钮
		logoutButton = (LinearLayout) findViewById(R.id.logoutbtn);
		logoutButton.setOnClickListener(logoutClickListener);

		// 备份与恢复按钮
		backupRestoreLayout = (LinearLayout) findViewById(R.id.backup_and_restore);
		backupRestoreLayout.setOnClickListener(backupClickListener);


	}

	public View.OnClickListener backupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, OaInfoBackUpAndRestoreActivity.class);
			startActivity(intent);
		}
	};

	// 以下监听器只被创建，未被使用
	{
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
			}
		};
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				newAlertDialogUtil.dismiss();
			}
		};
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditSelranoIdActivity.class);
				startActivity(intent);
			}
		};
	}

	/**
	 * 开启或关闭登录设备验证
	 */
	public final void setDeviceVerification(int value, int previous, View view) {
		// showProgressDialog puts a new DialogHelper in newAlertDialogUtil; the success or failure
		// runnable posted by DeviceVerifyThread dismisses it.
		showProgressDialog(getResources().getString(R.string.modifing));
		new DeviceVerifyThread(this, value, view, previous).start();
	}

	/**
	 * 弹出指纹验证提示框，API 23 及以上创建指纹识别回调
	 */
	public void FingerPrint(final boolean isChecked) {
		// Set before the dialog appears so that onResume restarts authentication if the user
		// leaves and returns.
		pending = true;
		newAlertDialogUtil.showFingerprintDialog(getResources().getString(R.string.fingerprint_verify_tips),fingerprintTipListener);

		// api>=23
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The signal and callback are kept in fields because onResume passes them to
			// authenticate; this method builds them but does not start authentication itself.
			cancellationSignal = new CancellationSignal();
			fingerprintCallback = new FingerprintManager.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errMsgId,
												  CharSequence errString) {
					Logger.log(Log.DEBUG, getResources().getString(R.string.recognition_error));
				}

				@Override
				public void onAuthenticationFailed() {
					showFingerPrintToast(getResources().getString(R.string.recognition_failure));
				}

				@Override
				public void onAuthenticationSucceeded(
						FingerprintManager.AuthenticationResult result) {
					// On success the login name and the decrypted description are saved for
					// fingerprint login with the requested isChecked state, and the switch is set
					// to match.
					pending = false;
					setFingerprintEnabled(SettingsAccountActivity.this, true);
					showFingerPrintToast(getResources().getString(
							R.string.recognition_successfully));
					String UserName = SelranoUtil
							.getLoginConfig(context)
							.getDefaultTitle();
					String PassWord = StringUtil
							.decryptBlowfish(SelranoUtil
									.getLoginConfig(context)
									.getDescription());
					SelranoUtil
							.saveFingerPrintLogin(context, UserName,
									PassWord, isChecked, true);
					getFingerprintSwitch(SettingsAccountActivity.this).setChecked(isChecked);
				}
			};
		} else {
			showFingerPrintToast(getResources().getString(R.string.not_support_fingerprint));
		}
	}

	public View.OnClickListener fingerprintTipListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			dismissFingerPrintDialog(v);
		}
	};

	/**
	 * Bound to the dialog's button: closes the dialog, cancels the fingerprint signal, clears
	 * pending and unchecks the switch so fingerprint login shows as off.
	 */
	private void dismissFingerPrintDialog(View v) {
		newAlertDialogUtil.dismiss();
		cancellationSignal.cancel();
		pending = false;
		fingerprintSwitch.setChecked(false);
	}


	/**
	 * 修改手机号的监听
	 * 
	 */
	public OnClickListener phoneClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Phone binding is unavailable on the default server, which gets a toast instead.
			if (!StringUtil.isDefaultServer()) {
				// Reloads the card from VCardDao by login name plus server domain rather than
				// reusing the field set on resume.
				vCardInfo = VCardDao
						.getInstance(context).getVCardInfo(StringUtil.addDomain(loginConfigOf(SettingsAccountActivity.this).getDefaultTitle(), AppConstant.xmppServerName));
				if (getVCardInfo(SettingsAccountActivity.this) != null) {
					// No card or an empty mobile opens NewPhoneEditActivity to add one; an
					// existing number opens PhoneBundingActivity with that number and the tag and
					// type extras set to "normal".
					if (getVCardInfo(SettingsAccountActivity.this).getContactMobile() == null
							|| getVCardInfo(SettingsAccountActivity.this)
							.getContactMobile().isEmpty()
							|| getVCardInfo(SettingsAccountActivity.this)
									.getContactMobile().equals("")) {
						Intent intent = new Intent(context,
								NewPhoneEditActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								PhoneBundingActivity.class);
						intent.putExtra("phone",
								getVCardInfo(SettingsAccountActivity.this).getContactMobile());
						intent.putExtra("tag", "normal");
						intent.putExtra("type", "normal");
						startActivity(intent);
					}
				} else {

					Intent intent = new Intent(context,
							NewPhoneEditActivity.class);
					startActivity(intent);
				}
			} else {
				ToastUtil.showMessage(getResources().getString(
						R.string.function_not_addin));
			}

		}
	};
	/**
	 * 修改civetID的监听
	 * 
	 */
	public OnClickListener selranoIdConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Offline taps open the wireless settings instead of validating the ID.
			if (SystemUtil.isNetworkConnected(context)) {
				boolean flag = checkData();
				if (flag) {
					// selranoIdEdit points to the field of the dialog inflated by
					// selranoIdClickListener, not the one bound in onCreate.
					final String selranoId = selranoIdEdit.getText().toString();

					String resultString = getResources().getString(
							R.string.edit_civetid_alert_prompt)
							+ selranoId;
					// The change needs a second confirmation that shows the new ID; only the
					// confirm button starts SelranoIdUpdateTask, using the ID captured before the
					// dialog opened.
					newAlertDialogUtil.showAlertDialog("", resultString,
							context.getResources().getString(R.string.cancel),
							context.getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									newAlertDialogUtil.dismiss();
									// 请求服务器修改civetid
									new SelranoIdUpdateTask(selranoId).execute();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									newAlertDialogUtil.dismiss();
								}
							});

				}
			} else {
				openWirelessSet();
			}

		}
	};

	/**
	 * 点击civetID的监听的请求接口
	 * 
	 */
	public class SelranoIdUpdateTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Asks the server to change the selrano ID and maps the integer reply to a toast.
		 */
		public AccountApi api = null;
		public String newSelranoId = "";

		/**
		 * The AccountApi is created on the calling thread; doInBackground only uses it.
		 */
		public SelranoIdUpdateTask(String selranoId) {
			this.api = new AccountApi(context);
			this.newSelranoId = selranoId;
		}

		@Override
		public Integer doInBackground(String... params) {
			// The network is checked again because the task runs after the confirmation; -1 stands
			// for no connection and is handled in onPostExecute.
			if (SystemUtil.isNetworkConnected(context)) {
				return api.changeSelranoNo(new DefaultResultListener(),getLoginConfig().getDefaultTitle(), newSelranoId);
			} else {
				return -1;
			}
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			newAlertDialogUtil.dismiss();
			// 0 updates the stored card and closes the screen; 1 to 4 and -1 each show their own
			// message; any other value only dismisses the dialog.
			if (result == 0) {
				// 修改civetId
				VCardDao.getInstance(context).updateVCardField("selrano_id", newSelranoId, StringUtil.addDefaultDomain(getLoginConfig().getDefaultTitle()));
				VCardInfo vCardInfo1 = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(getLoginConfig().getDefaultTitle()));
				if (vCardInfo1 != null) {
					vCardInfo1.setSelranoId(newSelranoId);
				}
				finish();
				ToastUtil.show(getResources().getString(
						R.string.set_civetid_success));
			} else if (result == 1) {
				ToastUtil.show(getResources().getString(
						R.string.cound_not_change_again));
			} else if (result == 2) {
				ToastUtil.show(getResources().getString(
						R.string.civetno_already_having));
			} else if (result == 3) {
				ToastUtil.show(getResources().getString(
						R.string.civetno_cant_startwith_selrano));
			} else if (result == 4) {
				ToastUtil.show(getResources().getString(R.string.server_error));
			} else if (result==-1){
				ToastUtil.show(getString(R.string.io_exception));
			}
		}

		@Override
		public void onPreExecute() {
			// Any key press on the progress dialog, Back included, cancels the task and closes the
			// dialog, because onKey returns true for every key.
			newAlertDialogUtil.showProgressDialogWithKey("", "",
					new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							cancel(true);
							newAlertDialogUtil.dismiss();
							return true;
						}
					}, true);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}

	}

	/**
	 * 点击civetID的监听
	 * 
	 */
	public OnClickListener selranoIdClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getLayoutInflater();
			// Each tap inflates a fresh dialog layout and points selranoIdEdit at its field, which
			// is the field checkData and the confirm listener read.
			idDialogView = LayoutInflater.from(SettingsAccountActivity.this).inflate(
					R.layout.set_id_dialog, null);
			selranoIdEdit = (EditText) idDialogView.findViewById(R.id.editid);
			// Input is limited with ByteLengthFilter(30); checkData separately allows at most 30
			// characters.
			selranoIdEdit.setFilters(new ByteLengthFilter[] {
					new ByteLengthFilter(30) });
			Button dismissButton = (Button) idDialogView
					.findViewById(R.id.button_dismiss);
			Button confirmButton = (Button) idDialogView
					.findViewById(R.id.button_confirm);
			// 对话框
			final AlertDialog dialog = new AlertDialog.Builder(
					SettingsAccountActivity.this).create();
			dialog.setView(idDialogView);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.show();
			// 确定按钮的监听
			confirmButton.setOnClickListener(selranoIdConfirmListener);
			// 消失按钮的监听
			dismissButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * 修改密码的监听
	 * 
	 */
	public OnClickListener pwdClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, ChangePasswordActivity.class);
			intent.putExtra("isPassword", false);
			startActivity(intent);
		}
	};

	/**
	 * 修改邮箱的监听
	 * 
	 */
	public OnClickListener emailClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!StringUtil.isDefaultServer()) {
				Intent intent = new Intent(context, EmailBindingNewActivity.class);
				// The current email is passed as the "email" extra only when a card is loaded;
				// otherwise the extra is absent.
				if (getVCardInfo(SettingsAccountActivity.this) != null) {
					intent.putExtra("email",
							getVCardInfo(SettingsAccountActivity.this).getContactEmail());
				}
				startActivity(intent);
			} else {
				ToastUtil.showMessage(getResources().getString(
						R.string.function_not_addin));
			}
		}
	};

	/**
	 * 查看常用登录设备的监听
	 * 
	 */
	public OnClickListener frequentlyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, DeviceRecordActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 退出按钮的监听
	 * 
	 */
	public OnClickListener logoutClickListener = new OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Resets the friends-circle static state and the saved scroll position so the next
			// login starts from the top.
			FriendsCircleActivity.friendInfoList = null;
			FriendsCircleActivity.bFirst = true;
			// prefs is created from the user preferences file the first time logout runs and
			// reused afterwards.
			if (prefs == null) {
				prefs = context.getSharedPreferences(
						SelranoUtil.userPrefsName,
						Context.MODE_PRIVATE);
			}
			prefs.edit().putInt("friend_scroll_position", 0)
					.putInt("friend_position_child_top", 0).apply();

			// 删除所有的快捷方式
			List<SubscribeMainBean> infos = SubscribeManager.getInstance(
					SettingsAccountActivity.this.context).getAllSubscribed();
			if(null != infos && infos.size() > 0){
			for (SubscribeMainBean info : infos) {
				Intent shortcutIntent = new Intent();
				// Each shortcut target is rebuilt by subscription type: a non-empty dialog URL
				// gives WebViewActivity with url.key, otherwise ChatActivity with the public ID in
				// "to".
				if (info.getDialogUrl() != null
						&& !info.getDialogUrl().equals("")) {
					Bundle bun = new Bundle();
					shortcutIntent.setClass(SettingsAccountActivity.this.context,
							WebViewActivity.class);
					bun.putString("url.key", info.getDialogUrl());
					shortcutIntent.putExtras(bun);
				} else {
					Bundle bun = new Bundle();
					bun.putString("to",
							StringUtil.toPublicId(info.getUserJid(),
									AppConstant.xmppServerName));
					shortcutIntent.setClass(SettingsAccountActivity.this.context,
							ChatActivity.class);
					shortcutIntent.putExtras(bun);
				}
				shortcutIntent.setAction("android.intent.action.MAIN");
				Intent addShortcutIntent = new Intent();

				addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						shortcutIntent);
				addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						info.getSubContent());
				addShortcutIntent.putExtra("duplicate", false);
				// The broadcast asks the launcher to remove the shortcut named by the
				// subscription's subContent; one is sent for every subscription before loginOut.
				addShortcutIntent
						.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
				getApplicationContext().sendBroadcast(addShortcutIntent);
			}
			}
			loginOut();
		}
	};

	/**
	 * 检验civetID的合法性
	 */
	public final boolean checkData() {
		// Reads whatever field selranoIdEdit points at, normally the one in the ID dialog.
		String selranoId = selranoIdEdit.getText().toString();
		boolean valid;
		if (StringUtil.isBlank(selranoId.trim())) {
			valid = false;
			ToastUtil.show(getResources().getString(
					R.string.account_cannot_be_empty));
		} else if (selranoId.equalsIgnoreCase(getLoginConfig().getDefaultTitle())) {
			valid = false;
			ToastUtil.show(getResources().getString(
					R.string.edit_civetid_warn));
		} else {
			// A letter followed by 1 to 29 letters or digits, 2 to 30 characters in all: "a1"
			// passes, "1ab" and "a_b" fail.
			if (selranoId.matches("^[a-zA-Z][a-zA-Z0-9]{1,29}$")) {
				valid = true;
			} else {
				valid = false;
				ToastUtil.show(getResources().getString(
						R.string.edit_civetid_error));
			}
		}
		return valid;
	}

	/**
	 * 加载vcard
	 * 
	 */
	public final VCardInfo fetchVCardInfo(PreferenceConfig config) {
		// The JID is login name plus the config's tag, lowercased with the English locale so the
		// stored name's case does not matter.
		String jid = StringUtil.addDomain(config.getDefaultTitle(),
				config.getTag()).toLowerCase(Locale.ENGLISH);
		// The local row and cache entry are removed before the fetch, so when the fetch fails the
		// method returns null and no old copy remains.
		VCardDao.getInstance(getApplicationContext()).deleteVCardInfo(jid);
		VCardDao.cache.remove(jid);
		BoundedHolder<VCardInfo> vCardInfo = ContactManager.getInstance(
				context).fetchVCard(jid, context);
		// Only a holder whose limit is 200 counts as a fetched card; it is saved and returned, and
		// anything else gives null.
		if (vCardInfo != null && vCardInfo.getLimit() == 200) {
			VCardDao.getInstance(context).saveVCardInfo(vCardInfo.getValue());
			return vCardInfo.getValue();
		}
		return null;
	}

	/**
	 * 注册广播和初始化UI
	 * 
	 */
	public final void refreshAndRegister() {
		if (!StringUtil.isBlank(loginConfig.getNickname())) {
			StringUtil.isFeatureEnabled(context);
		}

		// Uses AppConstant.xmppServerName as the domain, while fetchVCardInfo uses the config's
		// tag.
		vCardInfo = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDomain(loginConfig.getDefaultTitle(),
						AppConstant.xmppServerName));

		if (vCardInfo != null) {
			StringUtil.isBlank(vCardInfo.getSuperNotesEmail());

			// Unlike loadVCardInfo, blank fields leave the current text in place instead of
			// showing not-set.
			if (StringUtil.hasValue(vCardInfo.getContactMobile())) {
				myPhoneText.setText(vCardInfo.getContactMobile());
			}

			if (StringUtil.hasValue(vCardInfo.getContactEmail())) {
				myEmailText.setText(vCardInfo.getContactEmail());
			}

			// A selrano ID that is set and differs from the login name counts as custom: it is shown
			// and can no longer be edited.
			if (StringUtil.hasValue(vCardInfo.getSelranoId())
					&& !vCardInfo.getSelranoId().equalsIgnoreCase(
							getLoginConfig().getDefaultTitle())) {
				selranoIdText.setText(vCardInfo.getSelranoId());
				selranoIdSign.setVisibility(View.INVISIBLE);
				selranoIdLayout.setOnClickListener(null);
			} else {
				selranoIdSign.setVisibility(View.VISIBLE);
				selranoIdLayout.setOnClickListener(selranoIdClickListener);
				selranoIdText.setText(R.string.not_set);
			}

			// Must run after the email is written, or the address would overwrite the
			// not-validated label.
			if (StringUtil.hasValue(vCardInfo.getContactEmail())
					&& vCardInfo.getContactEmail().endsWith("/verfying")) {
				myEmailText.setText(R.string.email_not_validate);
			}

		}

		// Registers on every resume; the only unregister call is in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_email_validate");
		intentFilter.addAction("vcard.download");
		AppContext.getLocalBroadcastManager().registerReceiver(receiver,
				intentFilter);
	}

	public void showFingerPrintToast(String result){
		// Closes the fingerprint dialog before the toast, so each failure or success message also
		// ends the prompt.
		newAlertDialogUtil.dismiss();
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	public static SettingsAccountActivity getInstance() {
		return instance;
	}

	/**
	 * 对已经从服务器加载的最新vcard信息进行广播，只有在本页面销毁时取消注册
	 */
	public class AccountBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The email action carries the new address in the "email" extra and shows it directly;
			// a card download re-reads the stored card through refresh.
			if ("action_email_validate".equals(intent.getAction())) {
				String email = intent.getStringExtra("email");
				myEmailText.setText(email);
			} else if ("vcard.download".equals(intent.getAction())) {
				refresh();
			}
		}
	}

	/**
	 * Refreshes only phone and email; the selrano ID row is left as refreshAndRegister set it.
	 */
	public final void refresh() {
		vCardInfo = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDomain(loginConfig.getDefaultTitle(),
						AppConstant.xmppServerName));
		if (vCardInfo != null) {
			StringUtil.isBlank(vCardInfo.getSuperNotesEmail());

			if (StringUtil.hasValue(vCardInfo.getContactMobile())) {
				myPhoneText.setText(vCardInfo.getContactMobile());
			}

			if (StringUtil.hasValue(vCardInfo.getContactEmail())) {
				myEmailText.setText(vCardInfo.getContactEmail());
			}

			if (StringUtil.hasValue(vCardInfo.getContactEmail())
					&& vCardInfo.getContactEmail().endsWith("/verfying")) {
				myEmailText.setText(R.string.email_not_validate);
			}

		}
	}

	/**
	 * The static helpers below take the activity explicitly and read or write its fields;
	 * DeviceVerifySuccessThread and DeviceVerifyFailureThread use dismissProgressOf and
	 * setInitialized.
	 */
	public static PreferenceConfig loginConfigOf(SettingsAccountActivity instance) {

		return instance.loginConfig;
	}

	public static boolean isInitialized(SettingsAccountActivity instance) {
		return instance.initialized;
	}

	/**
	 * Setters in this group return the value they stored.
	 */
	public static boolean setInitialized(SettingsAccountActivity instance, boolean b) {
		instance.initialized = b;
		return b;
	}

	public static void refreshFrom(SettingsAccountActivity settingsAccountActivity) {
		settingsAccountActivity.refresh();
	}

	public static SharedPreferences getPrefs(SettingsAccountActivity instance) {

		return instance.prefs;
	}

	public static SharedPreferences setPrefs(SettingsAccountActivity instance,
			SharedPreferences userPrefs) {

		instance.prefs = userPrefs;
		return userPrefs;
	}

	public static boolean checkDataOf(SettingsAccountActivity instance) {
		return instance.checkData();
	}

	public static EditText getSelranoIdEdit(SettingsAccountActivity instance) {

		return instance.selranoIdEdit;
	}

	public static EditText setSelranoIdEdit(SettingsAccountActivity instance, EditText editText) {

		instance.selranoIdEdit = editText;
		return editText;
	}

	public static View getIdDialogView(SettingsAccountActivity instance) {
		return instance.idDialogView;
	}

	public static View setIdDialogView(SettingsAccountActivity instance, View idDialogView) {
		instance.idDialogView = idDialogView;
		return idDialogView;
	}

	public static View.OnClickListener getSelranoIdConfirmListener(SettingsAccountActivity instance) {
		return instance.selranoIdConfirmListener;
	}

	public static void setDeviceVerifyAsync(SettingsAccountActivity settingsAccountActivity, int value, int previous, View view) {

		settingsAccountActivity.setDeviceVerification(value, previous, view);
	}

	public static boolean setFingerprintEnabled(SettingsAccountActivity settingsAccountActivity, boolean b) {
		settingsAccountActivity.enabled = b;
		return b;
	}

	public static Switch getFingerprintSwitch(SettingsAccountActivity instance) {

		return instance.fingerprintSwitch;
	}

	public static void dismissProgressOf(SettingsAccountActivity activity) {

		activity.dismissProgressDialog();
	}

	public static VCardInfo fetchVCardInfoFor(SettingsAccountActivity settingsAccountActivity, PreferenceConfig config) {
		return settingsAccountActivity.fetchVCardInfo(config);
	}

	public static TextView getPhoneText(SettingsAccountActivity instance) {
		return instance.myPhoneText;
	}

	public static TextView getEmailText(SettingsAccountActivity instance) {
		return instance.myEmailText;
	}

	

	public final void dismissProgressDialog() {
		// Does nothing when no DialogHelper has been created yet.
		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
		}
	}

	public static VCardInfo getVCardInfo(SettingsAccountActivity instance) {
		return instance.vCardInfo;
	}

	public static VCardInfo setVCardInfo(SettingsAccountActivity instance, VCardInfo info) {
		instance.vCardInfo = info;
		return info;
	}

	public final void showProgressDialog(String string) {
		// Each call replaces newAlertDialogUtil, so later dismiss calls act on the newest dialog.
		newAlertDialogUtil = new DialogHelper(this);
		newAlertDialogUtil.showProgressDialogWithKey("",
				string, null, true);
	}

}
