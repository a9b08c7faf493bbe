package com.raltarel.civetphone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.view.widget.ChatPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model2.PreferenceConfig;
import app.util.SelranoUtil;
import util.AccountHelper;
import util.StringUtil;

/**
 * The signed-in account's settings for the chat screens: the sign-in settings, the user's own
 * preference values, file URLs on the file server, and the panels laid over a chat (the lock panel
 * shown while a burn-after-reading picture is open).
 */
public class LoginConfigManager {

	/** The sign-in settings' preferences. */
	public static final String PREFERENCE_NAME = SelranoUtil.PREFS_NAME;
	public static final String PREFS_NAME = SelranoUtil.PREFS_NAME;
	/** The signed-in user's own preferences (set when the sign-in settings are loaded). */
	public static String prefsName = SelranoUtil.userPrefsName;

	public static PreferenceConfig getLoginConfig(Context context) {
		PreferenceConfig config = SelranoUtil.getLoginConfig(context);
		prefsName = SelranoUtil.userPrefsName;
		return config;
	}

	public static PreferenceConfig getConfig(Context context) {
		return getLoginConfig(context);
	}

	public static PreferenceConfig getInstance(Context context) {
		return getLoginConfig(context);
	}

	/** Signed in without an account (nothing saved to sign in with). */
	public static boolean isGuest() {
		return StringUtil.isBlank(getLoginConfig(AppContext.getAppContext()).getUsername());
	}

	/** Stores a value in the user's own preferences. */
	public static void putValue(Context context, String key, Object value) {
		getLoginConfig(context);
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}

	public static void setConfigParam(Context context, String key, Object value) {
		putValue(context, key, value);
	}

	/** A file server path as a full URL (small: its compressed copy). */
	public static String getFileUrl(String path, boolean small) {
		return SelranoUtil.compressImagePath(path, small);
	}

	public static String getFullUrl(String path) {
		return AccountHelper.getFullUrl(path);
	}

	/** The screen a link of a chat menu opens, with the link put in the extras; null for no screen. */
	public static Class resolveActivity(String url, Bundle extras) {
		if (url == null) {
			return null;
		}
		String lower = url.toLowerCase(java.util.Locale.ENGLISH);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			extras.putString("url", url);
			return WebViewActivity.class;
		}
		return null;
	}

	/**
	 * Fetches a picture (e.g. a peer's head image) into the cache folder and gives its file's path;
	 * the full url when it cannot be stored, null for a blank one.
	 */
	public static String loadBitmap(String url) {
		if (StringUtil.isBlank(url)) {
			return null;
		}
		String fullUrl = getFullUrl(url);
		File file = new File(AppContext.getAppContext().getCacheDir(), "head_" + Integer.toHexString(fullUrl.hashCode()));
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fullUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			file.delete();
			return fullUrl;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static ChatPanel createLockPanel(Context context) {
		return new ChatPanel(context);
	}

	public static ChatPanel createSecurityLock(Context context) {
		return new ChatPanel(context);
	}

	public static ChatPanel createChatPanel(Context context) {
		return new ChatPanel(context);
	}

	/** Lays the panel over the whole chat. */
	public static void addLockPanel(Context context, ChatPanel panel, ViewGroup root) {
		if (panel != null && root != null && panel.getParent() == null) {
			root.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public static void removeLockPanel(Context context, ChatPanel panel, ViewGroup root) {
		if (panel != null && root != null) {
			root.removeView(panel);
		}
	}

	public static void addChatPanel(Context context, ChatPanel panel, ViewGroup root) {
		addLockPanel(context, panel, root);
	}

	public static void show(Context context, ChatPanel panel, ViewGroup root) {
		addLockPanel(context, panel, root);
	}

	public static void hide(Context context, ChatPanel panel, ViewGroup root) {
		removeLockPanel(context, panel, root);
	}
}
