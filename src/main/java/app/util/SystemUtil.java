package app.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.Arrays;

import logging.Logger;
import util.DateUtil;

/** Device, network and window helpers. */
public class SystemUtil {

	public static boolean isNetworkConnected(Context context) {
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/** The current time as a message time string. */
	public static String getCurrentTimestamp() {
		return DateUtil.currentTimestamp();
	}

	public static long getDirectorySize(File dir) {
		if (dir == null || !dir.exists()) return 0;
		if (dir.isFile()) return dir.length();
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) size += getDirectorySize(f);
		}
		return size;
	}

	/** "sys_miui", "sys_emui", "sys_flyme" or "sys_other", from the maker of the device. */
	public static String getRomType() {
		String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		if (maker.contains("xiaomi")) return "sys_miui";
		if (maker.contains("huawei") || maker.contains("honor")) return "sys_emui";
		if (maker.contains("meizu")) return "sys_flyme";
		return "sys_other";
	}

	public static boolean isArmeabiV7() {
		return Arrays.asList(Build.SUPPORTED_ABIS).contains("armeabi-v7a");
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public static void onActivityCreated(Activity activity) {
		Logger.log(android.util.Log.DEBUG, "activity created: " + activity.getClass().getName());
	}

	/** Brightness 0..255 for this window only. */
	public static void setScreenBrightness(Activity activity, int brightness) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
		window.setAttributes(lp);
	}

	/** The QR code screens' window setting: the same brightness as setScreenBrightness. */
	public static void setStatusBar(Activity activity, int brightness) {
		setScreenBrightness(activity, brightness);
	}

	public static void setLightStatusBar(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void setTransparentStatusBar(Activity activity) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
	}

	/**
	 * Joins a Wi-Fi network. type: 0 open, 1 WEP, else WPA. Returns 0 when Wi-Fi can't be used,
	 * 1 when the password can't be right for the type, 2 while connecting, -1 on failure.
	 */
	public static int connectWifi(Context context, String ssid, String password, int type) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null || (!wm.isWifiEnabled() && !wm.setWifiEnabled(true))) return 0;
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 1) {
			if (password == null || password.isEmpty()) return 1;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepTxKeyIndex = 0;
		} else {
			if (password == null || password.length() < 8) return 1;
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		int id = wm.addNetwork(config);
		if (id == -1) return -1;
		return wm.enableNetwork(id, true) ? 2 : -1;
	}

	/** The SSID of the current Wi-Fi connection in quotes, or null. */
	public static String getCurrentSsid(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getSSID();
	}
}
