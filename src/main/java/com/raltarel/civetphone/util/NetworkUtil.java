package com.raltarel.civetphone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.SystemUtil;
import util.DateUtil;

/** Network state. */
public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		return SystemUtil.isNetworkConnected(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return SystemUtil.isNetworkConnected(context);
	}

	public static boolean isConnected(Context context) {
		return SystemUtil.isNetworkConnected(context);
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The time to stamp on an outgoing message, as a message time string. */
	public static String getServerTime() {
		return DateUtil.currentTimestamp();
	}

	public static String getCurrentTime() {
		return DateUtil.currentTimestamp();
	}
}
