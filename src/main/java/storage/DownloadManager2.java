package storage;

import android.content.SharedPreferences;

import prefs.PrefsEditor;

/**
 * Writer of the token settings (user id, device id, key, time gap) kept in the login settings'
 * preferences; TokenUtil stores a new token seed through it.
 */
public class DownloadManager2 extends PrefsEditor {

	public DownloadManager2(SharedPreferences prefs) {
		super(prefs);
	}
}
