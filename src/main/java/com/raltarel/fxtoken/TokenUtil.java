/*
 * Shows a time-based token in eight TextViews with a progress bar. The token is regenerated
 * through the native FxTokenCli each time one shared one-minute CountDownTimer finishes. Each
 * TokenUtil adds itself to a static instance list when constructed. onCreate binds the views,
 * registers a receiver for action_token_change, and then either redraws the cached token or
 * broadcasts that action to start the cycle. runToken reads the key, user, device and time gap
 * from preferences; with a positive key it generates the token and starts the timer. Otherwise
 * setTokenFromWS fetches those values on a background thread, stores them and broadcasts the
 * action, which restarts the cycle.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import storage.DownloadManager2;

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

import api.bridge.TokenApi;

import logging.Logger;

import app.api.DefaultResultListener;

import trace.ClickTracer;

import util.ActionSheetItem;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ToastUtil;

import app.dialog.DialogHelper;

public class TokenUtil {
	/**
	 * Shared by every instance: setTokenNum notifies each entry. Both the listener constructor and
	 * registerTokenNumChangeListener add to it, so the same listener can appear twice.
	 */
	private static List<OnTokenNumChangeListener> tokenNumChangeListeners = new ArrayList<OnTokenNumChangeListener>();
	/**
	 * Tick count of the shared timer, fed to each progress bar. It is reset to 0 when the timer
	 * finishes, when a receiver restarts it, or when the last instance is destroyed.
	 */
	public static int countdown = 0;
	/**
	 * Minutes per token period. It is read once, when the static conCountDownTimer is built, so
	 * the timer always runs 1 * 60 * 1000 ms.
	 */
	private static int maxvalidkeyvalue = 1;
	/**
	 * A key above 0 means a token can be generated. It is reloaded from preferences in the
	 * constructor and in each runToken.
	 */
	private int key = 0;
	private String userId = "";
	private String deviceId = "";
	/**
	 * Seconds added to the corrected local clock before generating, set by setTokenFromWS as
	 * server time minus local epoch seconds.
	 */
	private long timeGap = 0;
	/** 为0时使用数值型令牌，否则使用字符串型令牌 */
	private int tokenMode = 0;

	/**
	 * Last token generated by any instance; onCreate redraws it, so a new screen shows a token
	 * without waiting for the timer.
	 */
	private static String currentTokenNum = "";
	/**
	 * Keeps the shared timer from being started twice. runToken sets it; it is cleared on finish,
	 * on cancel and when the last instance is destroyed.
	 */
	private static boolean countDownTimerStarted = false;
	/**
	 * Server fetches since the last onResume or timer finish; runToken stops asking after 5.
	 */
	private static int retryTimes = 0;
	private static ActionSheetItem sharedPref;

	private long time_t;

	// Date类
	private Date now;
	// 日历类
	private Calendar mCalendar;
	// 时区类
	private TimeZone mTimeZone;
	private Context context;

	private ProgressBar progressBar;
	private ImageButton tokenMore;
	private TokenReceiver tokenReceiver;
	private OnTokenNumChangeListener tokenNumChangeListener;
	private FrameLayout tokenView;
	private DialogHelper newAlertDialogUtil;

	public DialogInterface.OnClickListener outListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog,
				int which) {
			TokenUtil.this.newAlertDialogUtil.dismiss();
		}
	};

	/**
	 * Every live instance, so the static timer can update all progress bars. Instances are added
	 * in the constructor and removed in onDestroy.
	 */
	private static List<TokenUtil> tokenUtilInstances = new ArrayList<TokenUtil>();

	/**
	 * Indexed by tokenMode. Modes 1 to 8 alternate radix 26 and 36 and lengths 6 to 12; mode 0
	 * passes base 0 and length 0 and shows the numeric value.
	 */
	public int[] t_base = { 0, 26, 36, 26, 36, 26, 36, 26, 36 };
	public int[] t_len = { 0, 6, 6, 8, 8, 10, 10, 12, 12 };
	/**
	 * One cell per token character, filled left to right by setTokenNum.
	 */
	private TextView[] tokenNum = new TextView[8];

	/**
	 * Also puts the listener in the shared list, so onDestroy can remove it.
	 */
	public TokenUtil(Activity context, OnTokenNumChangeListener listener) {
		this(context);
		this.tokenNumChangeListener = listener;
		tokenNumChangeListeners.add(listener);
	}

	/**
	 * Stops the shared timer and draws the current countdown. It then clears the started flag, so
	 * the following startCountDownTimer can start the timer again.
	 */
	private void cancelCountDownTimer() {
		conCountDownTimer.cancel();
		progressBar.setProgress(countdown);
		countDownTimerStarted = false;
	}

	public static String getTokenNum() {
		return currentTokenNum;
	}

	private void initTokenViews(View view) {
		// The UI_Token flag in my_seeting defaults to true, so the token area shows unless it was
		// turned off.
		SharedPreferences sharedPreferences = context.getSharedPreferences("my_seeting", 0);
		tokenNum[0] = (TextView) view.findViewById(R.id.token_number_1);
		tokenNum[1] = (TextView) view.findViewById(R.id.token_number_2);
		tokenNum[2] = (TextView) view.findViewById(R.id.token_number_3);
		tokenNum[3] = (TextView) view.findViewById(R.id.token_number_4);
		tokenNum[4] = (TextView) view.findViewById(R.id.token_number_5);
		tokenNum[5] = (TextView) view.findViewById(R.id.token_number_6);
		tokenNum[6] = (TextView) view.findViewById(R.id.token_number_7);
		tokenNum[7] = (TextView) view.findViewById(R.id.token_number_8);
		tokenMore = (ImageButton) view.findViewById(R.id.token_more);
		this.progressBar = (ProgressBar) view
				.findViewById(R.id.token_bar);
		tokenView = (FrameLayout) view.findViewById(R.id.token_view);
		boolean uiTokenVisible = sharedPreferences
				.getBoolean("UI_Token", true);
		// Each required view is checked, so a layout missing any id fails here rather than later
		// on a null view.
		if (tokenNum[0] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_1");
		}
		if (tokenNum[1] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_2");
		}
		if (tokenNum[2] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_3");
		}
		if (tokenNum[3] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_4");
		}
		if (tokenNum[4] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_5");
		}
		if (tokenNum[5] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_6");
		}
		if (tokenNum[6] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_7");
		}
		if (tokenNum[7] == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的TextView？并且id为token_number_8");
		}
		if (tokenMore == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的更多按钮？并且id为token_more");
		}
		if (progressBar == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的进度条？并且id为token_bar");
		}
		if (tokenView == null) {
			throw new IllegalArgumentException("是否在XML文件中定义了显示TOKEN的Layout？并且id为token_view");
		}
		if (uiTokenVisible) {
			tokenView.setVisibility(View.VISIBLE);
		} else {
			tokenView.setVisibility(View.GONE);
		}
		// Dashes stay in the cells until a token arrives.
		resetTokenText();
		tokenMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ClickTracer's end call runs on both the normal and the exception path before the
				// throwable is rethrown.
				ClickTracer.onClickStart(v);
				try {
					showMemu(v);
					ClickTracer.onClickEnd();
				} catch (Throwable e) {
					ClickTracer.onClickEnd();
					throw e;
				}
			}
		});
	}

	private void onProgress(int countdown2) {
		progressBar.setProgress(countdown2);
	}

	public static void registerTokenNumChangeListener(
			OnTokenNumChangeListener listener) {
		tokenNumChangeListeners.add(listener);
	}

	private void resetTokenText() {
		for (TextView textView : tokenNum) {
			textView.setText("-");
		}

	}

	private void runToken() {
		// Settings are re-read each time, so values stored by setTokenFromWS take effect on the
		// next run.
		sharedPref = ActionSheetItem.getInstance(AppContext.getAppContext());
		key = sharedPref.getInt("token_key", 0);
		userId = sharedPref.getString("token_user_id", "");
		deviceId = sharedPref.getString("token_device_id", "");
		timeGap = sharedPref.getLong("token_time_gap", 0L);

		Logger.log(Log.DEBUG, "do====TokenUtil.runToken:key:" + key);

		// A positive key generates a token at once and starts the timer if no instance has.
		// Otherwise the server is asked, at most five times until retryTimes is reset.
		if (key > 0) {
			setToken();
			if (countDownTimerStarted == false) {
				conCountDownTimer.start();
				countDownTimerStarted = true;
			}
		} else {
			Logger.log(Log.ERROR, "do====WARN(警告不一定错).key < 0 重新从服务器获取 ：次数：" + retryTimes);
			if (retryTimes < 5) {
				setTokenFromWS();
				retryTimes++;
			}

		}
	}

	/**
	 * Both branches compute the same time. Local epoch seconds minus the local offset, plus 8
	 * hours: in UTC+2 without DST the offset is 7200000 ms, so time_t = now - 7200 + 28800 = now +
	 * 21600. Mode 0 shows getTokenValue as decimal text; other modes show getTokenString.
	 */
	private void setToken() {
		if (tokenMode != 0) {
			now = new Date();
			// 获取日历类
			mCalendar = new GregorianCalendar();
			// 获取时区类
			mTimeZone = mCalendar.getTimeZone();
			// 计算偏移量
			int offset = mTimeZone.getRawOffset();
			// 判断是否处于夏令时
			if (mTimeZone.inDaylightTime(new Date())) {
				offset = offset + mTimeZone.getDSTSavings();
			}

			// 减去本地时区偏移量（秒）
			time_t = (now.getTime() / 1000)
					- TimeUnit.SECONDS.convert(offset, TimeUnit.MILLISECONDS);
			// 加上东八区偏移（8小时）
			time_t += 8 * 60 * 60;

			// The max-valid-key argument is always 1; base and length come from tokenMode.
			setTokenNum(FxTokenCli.FxToken_Cli_GenerateToken(userId,
					deviceId, time_t + timeGap, key, 1,
					t_base[tokenMode], t_len[tokenMode]).getTokenString());

		} else {
			now = new Date();
			// 获取日历类
			mCalendar = new GregorianCalendar();
			// 获取时区类
			mTimeZone = mCalendar.getTimeZone();
			// 计算偏移量
			int offset = mTimeZone.getRawOffset();
			// 判断是否处于夏令时
			if (mTimeZone.inDaylightTime(new Date())) {
				offset = offset + mTimeZone.getDSTSavings();
			}

			// 减去本地时区偏移量（秒）
			time_t = (now.getTime() / 1000)
					- TimeUnit.SECONDS.convert(offset, TimeUnit.MILLISECONDS);
			// 加上东八区偏移（8小时）
			time_t += 8 * 60 * 60;

			setTokenNum(String.valueOf(FxTokenCli.FxToken_Cli_GenerateToken(
		    		userId, deviceId, time_t + timeGap, key, 1, t_base[tokenMode],
		    						t_len[tokenMode]).getTokenValue()));
		}
	}

	/**
	 * Runs the network calls off the UI thread. On success it stores the user, device, key (unless
	 * -1) and time gap, then broadcasts action_token_change so every receiver restarts generation.
	 * Any failed check returns without storing anything.
	 */
	private void setTokenFromWS() {
		new Thread(new Runnable() {
			public void run() {
				Context context = AppContext.getAppContext();
				try {
					String me = StringUtil.addDomain(
							SelranoUtil.getLoginConfig(context).getUserName(),
							SelranoUtil.getLoginConfig(context).getDomain())
							.toLowerCase(Locale.ENGLISH);
					if (StringUtil.isBlank(me)) {
						Logger.log(Log.ERROR,
								"do====TokenUtil.setTokenFromWS.jid empty");
						return;
					} else {
						TokenBean tokenBean = new TokenBean();
						TokenApi tokenApi = new TokenApi();
						// If me had no '@', substring(0, -1) throws
						// StringIndexOutOfBoundsException, which the catch below prints.
						String user_id = me.substring(0, me.indexOf("@"))
								.toLowerCase();
						tokenBean = tokenApi.findToken(
								new DefaultResultListener(false), user_id);
						// A non-zero result or an empty device id ends the attempt; runToken may
						// try again on a later run.
						if (tokenBean.getResult() != 0) {
							return;
						} else {
							if (tokenBean.getDeviceId() == null
									|| tokenBean.getDeviceId().equals("")) {
								return;
							}
							deviceId = tokenBean.getDeviceId();

							Long serverTime = tokenApi
									.getLastSync(new DefaultResultListener(false));
							Long currentTime = new Date().getTime() / 1000;

							// Example: server time 1000100 and local time 1000000 give a gap of
							// 100 seconds, added to every later token time.
							Long newTimeGap = serverTime - currentTime;
							DownloadManager2 preferences = ActionSheetItem.getInstance(context);
							preferences.putString("token_user_id", user_id);
							preferences
									.putString("token_device_id", (deviceId != null) ? deviceId
											: "");
							// -1 leaves the stored key untouched, so runToken keeps the old key or
							// retries.
							if (tokenBean.getKey1St() != -1) {
								preferences.putInt("token_key",
										tokenBean.getKey1St());
							}
							preferences.putLong("token_time_gap", newTimeGap);
							// Every registered TokenReceiver gets this, including those of other
							// live instances.
							context.sendBroadcast(new Intent(
									"action_token_change"));

							Logger.log(Log.ERROR,
									"do====TokenUtil.setTokenFromWS.sendBroadCast");

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Caches the token and notifies every listener before writing one character per cell. Cells
	 * beyond the token length keep their old text.
	 */
	private void setTokenNum(String tokennumString) {
		Logger.log(Log.DEBUG, "do====TokenUtil.setTokenNum:" + tokennumString);
		currentTokenNum = tokennumString;
		if (tokenNumChangeListeners != null) {
			for (int i = 0; i < tokenNumChangeListeners.size(); i++) {
				tokenNumChangeListeners.get(i)
						.onTokenNumChange(tokennumString);
			}
		}
		char[] chars = tokennumString.toCharArray();
		for (int i = 0; i < tokennumString.length(); i++) {
			tokenNum[i].setText(String.valueOf(chars[i]));
		}
	}

	private void startCountDownTimer() {
		runToken();
	}

	public static void unRegisterTokenNumChangeListener(
			OnTokenNumChangeListener listener) {

		Logger.log(Log.DEBUG,
				"do====TokeUtil.unRegisterTokenNumChangeListener success?:"
						+ tokenNumChangeListeners.remove(listener) + " ");
	}

	/**
	 * Must follow a constructor and precede onDestroy, which unregisters the receiver registered
	 * here.
	 */
	public void onCreate(View view) {
		Logger.log(Log.DEBUG, "do====TokenUtil.onCreate:");
		initTokenViews(view);
		tokenReceiver = new TokenReceiver();
		this.context.registerReceiver(tokenReceiver, new IntentFilter(
				"action_token_change"));
		// A cached token is shown at once, and the timer starts only if none is running. Without a
		// cache, the broadcast reaches this instance's own receiver, which runs the first
		// generation.
		if (TokenUtil.currentTokenNum != null
				&& !TextUtils.isEmpty(TokenUtil.currentTokenNum)) {
			setTokenNum(TokenUtil.currentTokenNum);
			if (!countDownTimerStarted) {
				startCountDownTimer();
			}
		} else {
			Intent intent = new Intent("action_token_change");
			this.context.sendBroadcast(intent);
		}

	}

	public void onDestroy() {
		Logger.log(Log.DEBUG, "do====TokenUtil.onDestroy");
		Logger.log(Log.DEBUG,
				"do====TokenUtil.onDestroy.remove success?:"
						+ tokenUtilInstances.remove(this)
						+ " current size:" + tokenUtilInstances.size());
		// The last instance cancels the timer. Clearing the flag lets the next runToken start it
		// again.
		if (tokenUtilInstances.size() == 0) {
			conCountDownTimer.cancel();
			countdown = 0;
			countDownTimerStarted = false;
		}

		// Removes only this instance's listener; one added through registerTokenNumChangeListener
		// must be removed separately.
		Logger.log(Log.DEBUG,
				"do====TokenUtil.onDestroy.remove listener success?:"
						+ tokenNumChangeListeners.remove(tokenNumChangeListener)
						+ " current size:" + tokenNumChangeListeners.size());
		// Paired with registerReceiver in onCreate.
		this.context.unregisterReceiver(tokenReceiver);
	}

	public void onResume() {
		// Gives the server fetch its five attempts again.
		retryTimes = 0;
	}

	public class TokenReceiver extends BroadcastReceiver {
		private TokenReceiver() {
		}

		/**
		 * It only re-shows the view when UI_Token is on and never hides it. It then resets the
		 * shared countdown and cancels and restarts the timer through runToken. Each live
		 * instance's receiver repeats this for the same broadcast.
		 */
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (!action.equals("action_token_change"))
				return;

			Logger.log(Log.DEBUG, "do====TokenUtil.OnReceive");
			SharedPreferences sharedPreferences = ctx
					.getSharedPreferences("my_seeting", 0);
			if (sharedPreferences.getBoolean("UI_Token", true))
				tokenView.setVisibility(View.VISIBLE);
			if (TokenUtil.conCountDownTimer != null) {
				countdown = 0;
				TokenUtil.this.cancelCountDownTimer();
				TokenUtil.this.startCountDownTimer();
			}
		}
	}

	public interface OnTokenNumChangeListener {
		void onTokenNumChange(String tokenNumber);
	}

	/**
	 * Single timer for all instances: 60000 ms with a tick every 100 ms, so countdown climbs to
	 * about 600 per period.
	 */
	public static CountDownTimer conCountDownTimer = new CountDownTimer(
			maxvalidkeyvalue * 60 * 1000L, 100L) {
		// Resets the state and asks each instance to regenerate. With a positive key, the first
		// runToken restarts the timer; later ones see the flag set, so the timer starts once.
		public void onFinish() {
			countDownTimerStarted = false;
			TokenUtil.countdown = 0;
			Logger.log(Log.DEBUG,
					"do====TokenUtil.onCountDownTimerFinish:tokenUtilInstance.size:"
							+ TokenUtil.tokenUtilInstances.size());
			for (int i = 0; i < TokenUtil.tokenUtilInstances.size(); i++) {
				retryTimes = 0;
				TokenUtil.tokenUtilInstances.get(i)
						.onProgress(TokenUtil.countdown);
				TokenUtil.tokenUtilInstances.get(i)
						.startCountDownTimer();
			}
		}

		// Advances the shared count and pushes it to every registered progress bar.
		public void onTick(long millisUntilFinished) {
			TokenUtil.countdown++;

			for (int i = 0; i < TokenUtil.tokenUtilInstances.size(); i++) {
				TokenUtil.tokenUtilInstances.get(i)
						.onProgress(TokenUtil.countdown);
			}
		}
	};

	/**
	 * Joins the shared instance list and loads the stored token settings. The views stay null
	 * until onCreate binds them.
	 */
	public TokenUtil(Activity context) {
		this.tokenUtilInstances.add(this);
		this.context = context;

		sharedPref = ActionSheetItem.getInstance(AppContext.getAppContext());
		key = sharedPref.getInt("token_key", 0);
		userId = sharedPref.getString("token_user_id", "");
		deviceId = sharedPref.getString("token_device_id", "");
		timeGap = sharedPref.getLong("token_time_gap", 0);
		Logger.log(Log.DEBUG, "do====TokenUtil.init:key:" + key);

		mCalendar = new GregorianCalendar();
	}

	public void showMemu(View v) {

		// Finds the popup's private mPopup helper by reflection and calls setForceShowIcon(true),
		// so menu icons show. If that fails, the menu still opens without icons.
		PopupMenu popup = new PopupMenu(this.context, v);

		popup.getMenuInflater().inflate(R.menu.token_more, popup.getMenu());

		try {
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class
							.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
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
				// Time sync shows a toast, then refetches from the server when a network is
				// connected. Without a connection it shows the io_exception message instead.
				case R.id.menu_timesync_sync:
					ToastUtil.showText(
							TokenUtil.this.context,
							TokenUtil.this.context.getResources()
									.getStringArray(R.array.token_more)[0], 0);
					if (SystemUtil.isNetworkConnected(context)) {
						setTokenFromWS();
					} else {
						com.raltarel.view.widget.ToastUtil.show(context.getResources()
								.getString(R.string.io_exception));
					}
					break;
				case R.id.menu_timesync_about:
					// The about dialog is created once and reused; outListener dismisses it.
					if (newAlertDialogUtil == null) {
						newAlertDialogUtil = new DialogHelper(context);
					}
					newAlertDialogUtil
							.showSingleButtonDialog(
									context.getString(R.string.timesync_about_feature_screen_title),
									context.getResources()
											.getString(
													R.string.timesync_about_feature_screen_details),
									context.getResources().getString(
											R.string.confirm), outListener);
					break;
				}

				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		popup.show();
	}

}
