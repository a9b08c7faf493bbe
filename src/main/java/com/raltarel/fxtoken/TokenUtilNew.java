/*
 * Shows a time-based token in a TextView and counts its validity seconds on a circular progress
 * bar, sharing one token value, one timer and one listener list across all live instances. Each
 * instance is built with an Activity, then `onCreate(view)` binds the views and registers a
 * broadcast receiver, and `onDestroy` undoes both. The static `CountDownTimer` ticks every second
 * to advance every instance's progress bar, and on finish makes each instance regenerate the token
 * from the stored key, user id, device id and time gap. When no key is stored, or the user asks to
 * sync, a background thread fetches the configuration from `TokenApi`, saves it to preferences and
 * broadcasts `action_token_change`. Each receiver then restarts the cycle.
 */
package com.raltarel.fxtoken;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import api.bridge.TokenApi;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import logging.Logger;
import storage.DownloadManager2;
import trace.ClickTracer;
import util.AppPreferences;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import util.ToastHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TokenUtilNew {
	private Calendar mCalendar;
	private Context context;
	/**
	 * Every constructed instance adds itself here and only `onDestroy` removes it; the static
	 * timer walks this list to push progress and regenerate tokens.
	 */
	private static List<TokenUtilNew> tokenUtilInstances = new ArrayList<TokenUtilNew>();

	/**
	 * Last token shown by any instance, so a newly created instance can display it at once instead
	 * of waiting for a fetch.
	 */
	private static String currentTokenNum = "";

	private DialogHelper newAlertDialogUtil;

	/**
	 * Kept only so `onDestroy` can remove the listener this instance registered; stays null with
	 * the one-argument constructor.
	 */
	private OnTokenNumChangeListener ownTokenNumChangeListener;

	private LinearLayout syncLayout;
	public static interface OnTokenNumChangeListener {
		public void onTokenNumChange(String tokenNum);
	}

	/**
	 * Static, so listeners registered through the static method or any instance all get every
	 * token change, in registration order.
	 */
	private static List<OnTokenNumChangeListener> tokenNumChangeListeners = new ArrayList<OnTokenNumChangeListener>();

	/**
	 * Copied from preferences in the constructor and again on every `runToken`; a key of 0 or less
	 * means no usable configuration yet.
	 */
	private int key = 0;
	private String userId = "";
	private String deviceId = "";
	/**
	 * Seconds added to the local time before generating, taken from the server's last-sync time
	 * minus the device time.
	 */
	private long timeGap = 0;

	private TextView tokenNum;
	private TokenReceiver tokenReceiver;
	private static AppPreferences sharedPref;
	private CircleProgressBar progressBar;

	private int tokenMode = 0; // 0生成数字型Token值 1生成表情型Token值

	public int[] t_base = { 0, 26, 36, 26, 36, 26, 36, 26, 36 }; // 不同长度Key对应的密文长度基数
	public int[] t_len = { 0, 6, 6, 8, 8, 10, 10, 12, 12 }; // 不同长度Key对应的密文长度

	/**
	 * Seconds elapsed in the current 60-second cycle, shared by all instances and drawn on every
	 * progress bar.
	 */
	public static int countdown = 0;
	private static int maxvalidkeyvalue = 1;
	private TimeZone mTimeZone;
	private Long time_t;
	private Date now;
	private static boolean countDownTimerStarted = false;
	/**
	 * Counts fetch attempts made while no key is stored, capping them at five until `onResume` or
	 * a timer finish resets it.
	 */
	private static int retryTimes = 0;

	/**
	 * Inner, not static, so each instance's receiver restarts that instance's own cycle; one
	 * broadcast therefore reaches every registered instance.
	 */
	public class TokenReceiver extends BroadcastReceiver {

		private TokenReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_token_change")) {
				Logger.log(Log.DEBUG,"do====TokenUtil.OnReceive");
				SharedPreferences settings = context.getSharedPreferences("my_seeting", Context.MODE_PRIVATE);
	    		boolean showToken = settings.getBoolean("UI_Token", true);
					// The static timer is initialised with the class, so this check always passes
					// and the cycle restarts from zero with freshly read preferences.
					if (conCountDownTimer != null) {
						countdown = 0;
						cancelCountDownTimer();
						startCountDownTimer();
					}

			}

		}

	}

	/**
	 * Must run before anything touches `tokenNum` or `progressBar`, because the timer and
	 * `setTokenNum` use them without null checks; a missing view fails here with an exception
	 * instead.
	 */
	private void initTokenViews(View view) {

		SharedPreferences settings = context.getSharedPreferences("my_seeting", Context.MODE_PRIVATE);
		tokenNum = (TextView) view.findViewById(R.id.token_number);
		progressBar = (CircleProgressBar) view.findViewById(R.id.circle_progress);
		syncLayout = (LinearLayout) view.findViewById(R.id.token_sync_layout);
		if (tokenNum == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_1");
		}
		// token必须展示，该设置值不影响显示
		settings.getBoolean("UI_Token", true);
		if (progressBar == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的进度条？并且id为token_bar");
		}
		resetTokenText();
		// Tapping the sync area shows a toast and starts a server fetch only when a network is
		// connected, otherwise shows the I/O error text.
		syncLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
				
				ToastHelper.showToast(context, context.getResources().getStringArray(R.array.token_more)[0], 0);
				if (SystemUtil.isNetworkConnected(context)) {
					setTokenFromWS();
	
				} else {
					ToastUtil.show(context.getResources().getString(R.string.io_exception));
				}
				}finally{
					ClickTracer.onClickEnd();
				}
			}
		});
	}

	private void resetTokenText() {
		tokenNum.setText("--------");
	}

	private void onProgress(int value) {
		progressBar.setProgress(value);
	}

	public static void unRegisterTokenNumChangeListener(OnTokenNumChangeListener tokenNumChangeListener) {
		boolean result = tokenNumChangeListeners.remove(tokenNumChangeListener);
		Logger.log(Log.DEBUG,"do====TokeUtil.unRegisterTokenNumChangeListener success?:" + result + " ");
	}

	public static void registerTokenNumChangeListener(OnTokenNumChangeListener tokenNumChangeListener) {
		tokenNumChangeListeners.add(tokenNumChangeListener);
	}

	/**
	 * Updates the shared value and notifies listeners before updating this instance's own
	 * TextView.
	 */
	private void setTokenNum(String tokenNum) {
		Logger.log(Log.DEBUG,"do====TokenUtil.setTokenNum:" + tokenNum);
		currentTokenNum = tokenNum;
		if (tokenNumChangeListeners != null) {
			for (int i = 0; i < tokenNumChangeListeners.size(); i++) {
				tokenNumChangeListeners.get(i).onTokenNumChange(tokenNum);
			}
		}

		char[] n = tokenNum.toCharArray();

		this.tokenNum.setText(tokenNum);

	}

	/**
	 * `tokenMode` is only ever 0 in this class, so only the second branch runs and it passes
	 * `t_base[0]` and `t_len[0]`, both 0.
	 */
	private void setToken() {
		
			String curTokenNum = "";
			if (tokenMode != 0) {
				now = new Date();
				mCalendar = new GregorianCalendar();
				mTimeZone = mCalendar.getTimeZone();
				int mGMTOffset = mTimeZone.getRawOffset();
				// 时间转换为Long型数据
				time_t = ((now.getTime() / 1000) - TimeUnit.SECONDS.convert(mGMTOffset + (mTimeZone.inDaylightTime(new Date()) ? mTimeZone.getDSTSavings() : 0), TimeUnit.MILLISECONDS));
				time_t += 28800;

				String token = FxTokenCli.FxToken_Cli_GenerateToken(userId, deviceId, time_t + timeGap, key, maxvalidkeyvalue, t_base[tokenMode], t_len[tokenMode]).getTokenString();
				curTokenNum = token;
			} else {
				now = new Date();
				mCalendar = new GregorianCalendar();
				mTimeZone = mCalendar.getTimeZone();
				int mGMTOffset = mTimeZone.getRawOffset();
				time_t = ((now.getTime() / 1000) - TimeUnit.SECONDS.convert(mGMTOffset + (mTimeZone.inDaylightTime(new Date()) ? mTimeZone.getDSTSavings() : 0), TimeUnit.MILLISECONDS));
				time_t += 28800;

				// The numeric mode displays the generator's numeric value as a decimal string
				// instead of its token string.
				String token = String.valueOf(FxTokenCli.FxToken_Cli_GenerateToken(userId, deviceId, time_t + timeGap, key, maxvalidkeyvalue, t_base[tokenMode], t_len[tokenMode]).getTokenValue());
				curTokenNum = token;
			}
			setTokenNum(curTokenNum);
	}

	/**
	 * Re-reads preferences first, so values saved by a fetch take effect on the next cycle.
	 */
	private void runToken() {

		sharedPref = AppPreferences.getInstance(AppContext.getAppContext());

		key = sharedPref.getInt("token_key", 0);
		userId = sharedPref.getString("token_user_id", "");
		deviceId = sharedPref.getString("token_device_id", "");
		timeGap = sharedPref.getLong("token_time_gap", 0);

		Logger.log(Log.DEBUG,"do====TokenUtil.runToken:key:" + key);
		if (key > 0) {
			setToken();
			// The shared flag keeps several instances from starting the single static timer more
			// than once.
			if (!countDownTimerStarted) {
				conCountDownTimer.start();
				countDownTimerStarted = true;
			}
		} else {
			Logger.log(Log.ERROR,"do====WARN(警告不一定错).key < 0 重新从服务器获取 ：次数：" + retryTimes);
			// `retryTimes` is static, so the five-attempt cap is shared by all instances.
			if (retryTimes < 5) {
				setTokenFromWS();
				retryTimes++;
			}
		}

	}

	public static String getTokenNum() {
		return currentTokenNum;
	}

	/**
	 * Clears the flag so the following `runToken` starts the timer again, and redraws the bar with
	 * the current `countdown` (0 when called from the receiver).
	 */
	private void cancelCountDownTimer() {
		conCountDownTimer.cancel();
		progressBar.setProgress(countdown);
		countDownTimerStarted = false;
	}

	private void startCountDownTimer() {
		runToken();
	}

	/**
	 * `maxvalidkeyvalue` is declared earlier and is 1 when this initialiser runs, so the timer
	 * lasts 60000 ms and ticks every 1000 ms.
	 */
	public static CountDownTimer conCountDownTimer = new CountDownTimer(60000 * maxvalidkeyvalue, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			countdown = countdown + 1;

			for (int i = 0; i < tokenUtilInstances.size(); i++) {
				tokenUtilInstances.get(i).onProgress(countdown);
			}
		}

		@Override
		public void onFinish() {
			countDownTimerStarted = false;
			countdown = 0;
			Logger.log(Log.DEBUG,"do====TokenUtil.onCountDownTimerFinish:tokenUtilInstance.size:" + tokenUtilInstances.size());
			// The first instance's `startCountDownTimer` restarts the timer and sets the flag.
			// Later instances only regenerate and show their token.
			for (int i = 0; i < tokenUtilInstances.size(); i++) {
				retryTimes = 0;
				tokenUtilInstances.get(i).onProgress(0);
				tokenUtilInstances.get(i).startCountDownTimer();
			}
		}

	};

	/**
	 * Also registers the listener in the shared list and remembers it so `onDestroy` removes
	 * exactly this one.
	 */
	public TokenUtilNew(Activity context, OnTokenNumChangeListener tokenNumChangeListener) {
		this(context);
		ownTokenNumChangeListener = tokenNumChangeListener;
		tokenNumChangeListeners.add(tokenNumChangeListener);
	}

	/**
	 * Registers the instance in the shared list before `onCreate`, so timer callbacks can reach it
	 * before its views are bound.
	 */
	public TokenUtilNew(Activity context) {
		tokenUtilInstances.add(this);
		this.context = context;

		sharedPref = AppPreferences.getInstance(AppContext.getAppContext());
		key = sharedPref.getInt("token_key", 0);
		userId = sharedPref.getString("token_user_id", "");
		deviceId = sharedPref.getString("token_device_id", "");
		timeGap = sharedPref.getLong("token_time_gap", 0);
		Logger.log(Log.DEBUG,"do====TokenUtil.init:key:" + key);
		mCalendar = new GregorianCalendar();

	}

	public void onCreate(View view) {
		Logger.log(Log.DEBUG,"do====TokenUtil.onCreate:");
		initTokenViews(view);
		tokenReceiver = new TokenReceiver();
		context.registerReceiver(tokenReceiver, new IntentFilter("action_token_change"));

		// 启动定时器
		if (currentTokenNum != null && !TextUtils.isEmpty(currentTokenNum)) {
			setTokenNum(currentTokenNum);
			if (!countDownTimerStarted) {
				startCountDownTimer();
			}
		} else {
			// No token yet: the broadcast reaches this instance's own receiver as well, which runs
			// `runToken` and fetches from the server if no key is stored.
			Intent tokenIntent = new Intent("action_token_change");
			context.sendBroadcast(tokenIntent);
		}

	}

	public void onDestroy() {
		Logger.log(Log.DEBUG,"do====TokenUtil.onDestroy");
		boolean result = tokenUtilInstances.remove(this);
		Logger.log(Log.DEBUG,"do====TokenUtil.onDestroy.remove success?:" + result + " current size:" + tokenUtilInstances.size());
		// The timer is stopped and the flag cleared when the last instance leaves, so the next
		// onCreate starts the timer again.
		if (tokenUtilInstances.size() == 0) {
			conCountDownTimer.cancel();
			countdown = 0;
			countDownTimerStarted = false;
		}

		// With the one-argument constructor this removes null, which matches nothing and returns
		// false.
		result = tokenNumChangeListeners.remove(ownTokenNumChangeListener);
		Logger.log(Log.DEBUG,"do====TokenUtil.onDestroy.remove listener success?:" + result + " current size:" + tokenNumChangeListeners.size());
		context.unregisterReceiver(tokenReceiver);
	}

	public void onResume() {
		// Lets `runToken` try fetching again up to five times after the screen returns.
		retryTimes = 0;
	}

	// 从服务器获取Token配置，保存后广播更新
	private void setTokenFromWS() {
		// Runs the network calls off the calling thread. Every early return or exception leaves
		// the stored configuration unchanged and sends no broadcast.
		Thread token = new Thread(new Runnable() {

			@Override
			public void run() {
				String loginName = "";
				Context context = AppContext.getAppContext();
				boolean isWeb = false;
				try {

					loginName = SelranoUtil.loginConfigOf(context).getLoginName();
					String name = StringUtil.addDomain(loginName, SelranoUtil.loginConfigOf(context).getDomain()).toLowerCase(Locale.ENGLISH);
					if (StringUtil.isBlank(name)) {
						Logger.log(Log.ERROR,"do====TokenUtil.setTokenFromWS.jid empty");
						return;
					}
					TokenBean tokenBean = new TokenBean();
					TokenApi tokenApi = new TokenApi();

					// The lowercased login name with domain is cut at the first '@', and that
					// local part becomes the stored user id.
					name = name.substring(0, name.indexOf("@")).toLowerCase();
					tokenBean = tokenApi.findToken(new DefaultResultListener(false), name);

					// A nonzero result or an empty device id counts as not usable, and the method
					// stops without saving anything.
					if (tokenBean.getResult() != 0) {
						isWeb = true;
					} else {
						if (tokenBean.getDeviceId() == null || tokenBean.getDeviceId().equals("")) {
							isWeb = true;
						} else {
							deviceId = tokenBean.getDeviceId();
						}
					}

					if (isWeb) {
						return;
					}
	                long now = (new Date()).getTime();
					// Server time minus device time in seconds: server 1000 with device 990 stores
					// a gap of 10.
					Long offset = tokenApi.getLastSync(new DefaultResultListener(false)) - Long.valueOf(now/1000);

					DownloadManager2 editor = AppPreferences.getInstance(context);

					editor.putString("token_user_id", name);
					editor.putString("token_device_id", deviceId != null ? deviceId : "");
					// A key of -1 from the server leaves the previously stored key in place.
					if (tokenBean.getKey1St() != -1) {
						editor.putInt("token_key", tokenBean.getKey1St());
					}

					editor.putLong("token_time_gap", offset);

					// Sent only after all values are stored, so the receivers' `runToken` reads
					// the new configuration.
					Intent tokenIntent = new Intent("action_token_change");
					context.sendBroadcast(tokenIntent);

					Logger.log(Log.ERROR,"do====TokenUtil.setTokenFromWS.sendBroadCast");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		token.start();

	}

	// 显示Token菜单
	public void showMemu(final View v) {
		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.token_more, popup.getMenu());
		try {
			// Uses reflection to find the popup's helper and call `setForceShowIcon(true)` so menu
			// icons appear. Any failure is only printed and the menu still shows.
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_timesync_sync:
					ToastHelper.showToast(context, context.getResources().getStringArray(R.array.token_more)[0], 0);

					if (SystemUtil.isNetworkConnected(context)) {
						setTokenFromWS();
					} else {
						ToastUtil.show(context.getResources().getString(R.string.io_exception));
					}
					break;
				case R.id.menu_timesync_about:
					if (newAlertDialogUtil == null) {
						newAlertDialogUtil = new DialogHelper(context);
					}
					newAlertDialogUtil.showSingleButtonDialog(context.getString(R.string.timesync_about_feature_screen_title), context.getResources().getString(R.string.timesync_about_feature_screen_details), context.getResources().getString(R.string.confirm), outListener);
					break;
				}

				// Returning false reports the click as not consumed, though both items are handled
				// here.
				return false;
			}
		});
		popup.show();
	}

	/**
	 * Dismisses the about dialog, which exists by then because the about item creates it before
	 * showing it.
	 */
	public DialogInterface.OnClickListener outListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			newAlertDialogUtil.dismiss();
		}
	};
}
