package util;

import android.content.Context;

import prefs.PrefsEditor;

/** Writes to the login settings' preferences; see SharedPrefs. */
public class PrefsUtil {
	public static PrefsEditor getPrefsEditor(Context context) {
		return SharedPrefs.getInstance(context);
	}
}
