package util;

import android.content.Context;

import prefs.PrefsEditor;

/** Writes to the login settings' preferences (shared between the app's processes). */
public class SharedPrefs {
	public static PrefsEditor getInstance(Context context) {
		return new PrefsEditor(context.getSharedPreferences(AccountHelper.PREFS_NAME, Context.MODE_MULTI_PROCESS));
	}
}
