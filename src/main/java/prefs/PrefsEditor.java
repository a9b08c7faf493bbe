package prefs;

import android.content.SharedPreferences;

/** Writes single values to a preferences file at once. */
public class PrefsEditor {
	private final SharedPreferences prefs;

	public PrefsEditor(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public PrefsEditor putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
		return this;
	}

	public PrefsEditor putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
		return this;
	}

	public PrefsEditor putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
		return this;
	}

	public PrefsEditor putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
		return this;
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
}
