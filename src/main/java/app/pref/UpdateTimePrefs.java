package app.pref;

import android.content.Context;
import android.content.SharedPreferences;

/** The times of the last data updates (roster, modules, face file...) by key; cleared on logout. */
public class UpdateTimePrefs {
	public static final String PREFS_NAME = "update_time";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void putPref(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		putPref(context, key, value);
	}

	public static String getStringPref(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static String getUpdateTime(Context context, String key) {
		return getStringPref(context, key);
	}

	public static String getStringPrefOrDefault(Context context, String defaultValue, String key) {
		return prefs(context).getString(key, defaultValue);
	}

	public static String getString(Context context, String defaultValue, String key) {
		return getStringPrefOrDefault(context, defaultValue, key);
	}

	public static int getIntPref(Context context, int defaultValue, String key) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void clearPrefs(Context context) {
		prefs(context).edit().clear().apply();
	}
}
