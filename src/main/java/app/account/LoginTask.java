/*
 * Signs the user in through the remote IMConnection and routes to the next screen. The
 * constructors read the device check result: code 3 records a device change and code 1 turns off
 * autoLogin. onPreExecute runs on the UI thread and marks xmppConn false. It then starts a thread
 * that stores the user's own vCard and roster entry, may start FirstLoginSyncTask, and calls
 * onLoginSuccess. doInBackground calls login(), which maps the sign-in outcome to a code, and
 * onPostExecute marks xmppConn true and shows an error toast for codes 4 and 5.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ChangePasswordActivity;
import com.raltarel.civetphone.app.ui.FirstLoginSelranoActivity;
import com.raltarel.civetphone.app.ui.IdentifyActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import app.dialog.DialogHelper;
import app.model2.BoundedHolder;
import app.model2.ChatRecord;
import app.model2.ConferenceInfo2;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.pref.UpdateTimePrefs;
import app.store.CollectDao;
import app.store.ContacterManager;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.DialogGroup;
import app.util.GroupNameUtil;
import util.StringUtil;
import api.bridge.ContactApi;
import app.api.DefaultResultListener;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;

public class LoginTask extends AsyncTask<String, Integer, Integer> {
	public BaseActivity activity;
	/**
	 * Cleared when the device result code is 1. It is passed to signIn and chooses which
	 * post-sign-in branch login() runs.
	 */
	public boolean autoLogin = true;
	/**
	 * true为后台登录,不弹出提示
	 */
	public boolean silentLogin = false;
	/**
	 * Never set in this class; while it is false, onPreExecute shows the progress dialog if one
	 * exists.
	 */
	public boolean showProgress = false;
	/**
	 * Set only by the six-argument constructor. When it has a value, it is forwarded to the main
	 * activity and the task stack is cleared.
	 */
	public String ssoSid = "";

	public PreferenceConfig user;
	public Context context;
	/**
	 * Created only when the constructor's flag is false.
	 */
	public DialogHelper progressDialog;
	public DialogGroup callback;
	public SharedPreferences prefs;
	public ValidatePwdResult deviceInfo;

	@Override
	public Integer doInBackground(String... params) {
		return login();
	}

	/**
	 * Fetches collect records only when CollectDao has a latest collect time, and saves non-empty
	 * replies; a null time skips the request entirely.
	 */
	public final void syncRoster() {
		ContactApi contactApi = new ContactApi(context);

		final String latestCollectTime = CollectDao.getInstance(context).getLatestCollectTime();
		if(latestCollectTime != null) {
			List<ChatRecord> collect = contactApi.getCollectList(new DefaultResultListener(), user.getDefaultTitle(), latestCollectTime);

			if(collect != null && collect.size()>0) {
				CollectDao.getInstance(context).saveCollects(collect);
			}
		}
	}

	/**
	 * Builds one roster User from the vCard: the jid is lower-cased, the nickname sets name and
	 * group, and other vCard fields map to avatar, remark, sort type and job status. Returns false
	 * for a null vCard, and otherwise whatever updateRoster returns.
	 */
	public boolean insertSelfToContacts(VCardInfo vcardInfo) {
		if(vcardInfo == null) {
			Logger.log(Log.ERROR, "do====" + "XmppConnection.insertSelfToContactList error vcardInfo == null");
			return false;
		}
		User person = new User();
		person.setJid(vcardInfo.getJid().toLowerCase(Locale.ENGLISH));

		String nickName = vcardInfo.getNickname();
		person.setName(nickName);
		person.setNameType(1);
		person.setGroupName(GroupNameUtil.getGroupName(nickName));
		person.setAvatar(vcardInfo.getFirstName());
		person.setRemark(vcardInfo.getHeadType());
		person.setSortType(vcardInfo.getHasPtt());
		person.setJobStatus(vcardInfo.getJobStatus());
		person.setItemType(RosterPacket.ItemType.both);

		ConferenceInfo2 nameInfo = new ConferenceInfo2();
		List<User> contactInfos = new ArrayList<User>();
		contactInfos.add(person);
		return ContacterManager.getInstance(context).updateRoster(contactInfos);
	}

	/**
	 * Called from onPreExecute on the UI thread. It resets update-time prefs and the cached
	 * OaInfo, saves the user list and the fingerprint login, starts SwitchTimeSyncTask, opens the
	 * next screen, then saves the config and dismisses dialogs.
	 */
	public final void onLoginSuccess() {
		UpdateTimePrefs.clearPrefs(AppContext.getAppContext());
		SharedPreferences oaPrefs = AppContext.getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE);
		oaPrefs.edit().putString("OaInfo", "").commit();
		SelranoUtil.saveAllLoginUser(context, user.getDefaultTitle(), user.getCustomTitle());
		// 指纹登录信息
		SharedPreferences fSettings = context.getSharedPreferences("finger_print_login", Context.MODE_PRIVATE);
		String fingerUserName = fSettings.getString("username", "");
		boolean fingerIsEnable = fSettings.getBoolean("finger_print_key", false);
		boolean fisFinger = false;
		// Fingerprint login stays enabled only when the stored fingerprint user is this user;
		// otherwise false is saved.
		if (fingerUserName.equals(user.getDefaultTitle())) {
			fisFinger = fingerIsEnable;
		}
		SelranoUtil.saveFingerPrintLogin(context, user.getDefaultTitle(), StringUtil.decryptBlowfish(user.getDescription()), fisFinger, true);
		//clear hidden resetTime
		SelranoUtil.saveUserPreference(context, "hidden_reset_time", 0L);

		user.setEnabled(true);
		BaseActivity.HAS_LOGIN = true;
		if(!silentLogin) {
			ToastUtil.show(context.getResources().getString(R.string.login_access));
		}

		new SwitchTimeSyncTask(context,user).execute();

		// A password equal to the default string from resources forces the change-password screen;
		// the first-start extra is added only for a visible user.
		if(user.getDescription().equals(context.getResources().getString(R.string.default_pwd))) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (user.isVisible()) {
				intent.putExtra("isfirststart", "firststart");
			}
			intent.putExtra("flag", "first");

			intent.setClass(context, ChangePasswordActivity.class);
			context.startActivity(intent);
			activity.finish();
		} else {
			Intent intent = new Intent();
			Logger.log(Log.DEBUG, "zgp3210=====fromIntent======logintask======ssoSid=======" + ssoSid);
			if (!user.isVisible()) {
				intent.setClass(context, SelranoMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With an SSO sid, the new activity also clears the existing task.
				if (StringUtil.hasValue(ssoSid)) {
					intent.putExtra("ssoSid", ssoSid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				context.startActivity(intent);
				activity.finish();
			} else {
				intent.setClass(context, SelranoMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (StringUtil.hasValue(ssoSid)) {
					intent.putExtra("ssoSid", ssoSid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				context.startActivity(intent);
				activity.finish();
			}
		}

		// Clearing visible before saving means later logins skip the first-start extra and the
		// FirstLoginSyncTask started in onPreExecute.
		user.setVisible(false);
		SelranoUtil.saveLoginConfig(context, user);
		if (callback != null) {
			callback.dismissAll();
		}
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if(activity != null){
			String className = activity.getClass().toString();
			// The name FirstLoginSelranoActivity also contains LoginActivity, so it must be tested
			// first or the cast to LoginActivity would fail.
			if(className.contains("FirstLoginSelranoActivity")){
				if(((FirstLoginSelranoActivity) activity).newAlertDialogUtil != null){
					((FirstLoginSelranoActivity) activity).newAlertDialogUtil.dismiss();
				}
			}else if(className.contains("LoginActivity")){
				if(((LoginActivity) activity).newAlertDialogUtil != null){
					((LoginActivity) activity).newAlertDialogUtil.dismiss();
				}
			}else if(className.contains("IdentifyActivity")){
				if(((IdentifyActivity) activity).newAlertDialogUtil != null){
					((IdentifyActivity) activity).newAlertDialogUtil.dismiss();
				}
			}else{
				if(activity.newAlertDialogUtil != null){
					activity.newAlertDialogUtil.dismiss();
				}
			}
		}
	}

	/**
	 * With flag true, no progress dialog is created. Device result code 3 stores device_change as
	 * 1; code 1 disables autoLogin.
	 */
	public LoginTask(BaseActivity activity, PreferenceConfig user, ValidatePwdResult deviceInfo,
			boolean flag, boolean silentLogin) {
		this.activity = activity;
		this.user = user;
		this.context = activity.getContext();
		this.silentLogin = silentLogin;
		if(prefs == null) {
			prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
		}
		this.deviceInfo = deviceInfo;
		if(deviceInfo.getResultCode() == 3) {
			prefs.edit().putInt("device_change", 1).apply();
		} else if(deviceInfo.getResultCode() == 1) {
			autoLogin = false;
		}

		if(!flag) {
			progressDialog = new DialogHelper(activity);
		}
	}
	
	/**
	 * Works like the five-argument constructor and also keeps the SSO sid.
	 */
	public LoginTask(BaseActivity activity, PreferenceConfig user, ValidatePwdResult deviceInfo,
			boolean flag, boolean silentLogin, String sid) {
		this.activity = activity;
		this.user = user;
		this.context = activity.getContext();
		this.silentLogin = silentLogin;
		this.ssoSid = sid;
		if(prefs == null) {
			prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
		}
		this.deviceInfo = deviceInfo;
		if(deviceInfo.getResultCode() == 3) {
			prefs.edit().putInt("device_change", 1).apply();
		} else if(deviceInfo.getResultCode() == 1) {
			autoLogin = false;
		}

		if(!flag) {
			progressDialog = new DialogHelper(activity);
		}
	}

	/**
	 * Returns 0 on successful sign-in and 3 for XMPP errors 401 or 403. Returns 4 when signIn
	 * gives -1 or another XMPP error occurs. Returns 5 when getRemoteService returns null, when
	 * signIn gives any other value, or when a non-XMPP exception is thrown.
	 */
	public final Integer login() {
		String name = user.getDefaultTitle();
		String password = user.getDescription();
		Logger.log(Log.DEBUG, "do====" + "checkPsw====" +  "LoginTask.login===password==" + "******" + ",  before set isAutoLogin=" + "=" + user.isEnabled());

		Logger.log(Log.DEBUG, "lzf1111==5==setAutoLogin(false)");
		try {
			IMConnection imc = NotifyService.getRemoteService(context);
			if(imc == null) {
				return 5;
			}
			int flag = imc.signIn(name, password, autoLogin);
			if(flag == 0) {
				// The config is reloaded after sign-in, so the sync task and the checks below use
				// the stored state.
				user = SelranoUtil.loadLoginConfig(context, true);
				new FirstLoginSyncTask(context,user).execute();
				// With autoLogin on, sub_type and change_device are set to 1 and collects are
				// synced. Otherwise, sub_type is set only for a visible user whose device result
				// was not 3.
				if(autoLogin) {
					SelranoUtil.saveUserPreference(context, "sub_type", 1);
					SelranoUtil.saveUserPreference(context, "change_device", 1);
					syncRoster();
				} else {
					if(deviceInfo.getResultCode() != 3 && user.isVisible()) {
						//第一次登录，保存sub_type为1
						if(prefs == null) {
							prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
						}
						prefs.edit().putInt("sub_type", 1).apply();
					}
				}
				
			} else if(flag == -1) {
				return 4;
			} else {
				return 5;
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof XMPPException) {
				XMPPError error = ((XMPPException) e).getXMPPError();
				// A missing XMPPError leaves the code at 0, which leads to result 4.
				int errorCode = 0;
				if(error != null) {
					errorCode = error.getCode();
				}
				Logger.logWithTag("liang", "LoginTask  errorCode : " + errorCode);
				// 且是已处理的用户登录异常错误，返回认证错误
				if(errorCode == 401) {
					return 3;
				} else if (errorCode == 403) {
					return 3;
				} else {
					return 4;
				}
			} else {
				return 5;
			}
		}
	}

	@Override
	public void onPostExecute(Integer flag) {
		super.onPostExecute(flag);
		Logger.log(Log.DEBUG,"lij" + "============onPostExecute=========result===" + flag);
		// 登录结束
		context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).edit().putBoolean("xmppConn", true).commit();
		// Codes 0 and 3 show nothing here.
		switch (flag) {
		case 4:
			ToastUtil.showError(context.getResources().getString(R.string.message_server_unavailable));
			break;
		case 5:
			ToastUtil.showError(context.getResources().getString(R.string.unrecoverable_error));
			break;
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onPreExecute() {
		if(progressDialog != null && !showProgress) {
			progressDialog.showProgressDialogWithKey("" , context.getResources().getString(R.string.just_logining), null, false);
		}
		// 登录开始
		context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).edit().putBoolean("xmppConn", false).commit();
		new Thread() {
			public void run() {
				// Runs alongside doInBackground. The user's own vCard is saved, added to the
				// roster and evicted from the vCard cache only when the holder's limit equals 200.
				String userJid = StringUtil.addDomain(user.getDefaultTitle(), user.getTag()).toLowerCase(Locale.ENGLISH);
				BoundedHolder<VCardInfo> vcard = ContactManager.getInstance(context).fetchVCard(userJid, context);
				if(vcard != null && vcard.getLimit() == 200) {
					VCardDao.getInstance(context).saveVCardInfo(vcard.getValue());
					insertSelfToContacts(vcard.getValue());
					VCardDao.vcardCache.remove(userJid);
				}
			}
		}.start();

		// For a visible user, FirstLoginSyncTask starts here, and login() starts another one after
		// a successful signIn.
		if(user.isVisible()) {
			new FirstLoginSyncTask(context,user).execute();
		}
		// onLoginSuccess runs here, before doInBackground signs in, so the screen change and the
		// saved login state do not wait for the sign-in result.
		onLoginSuccess();
		
		super.onPreExecute();
	}

}
