package util;

import android.content.Context;
import android.content.SharedPreferences;

import storage.DownloadManager2;

/**
 * The token settings TokenUtil runs the one-time password from: token_user_id, token_device_id,
 * token_key and token_time_gap, in the login settings' preferences that the connection writes them
 * to (PrefsUtil).
 */
public class ActionSheetItem extends DownloadManager2 {
	private final SharedPreferences prefs;

	public ActionSheetItem(SharedPreferences prefs) {
		super(prefs);
		this.prefs = prefs;
	}

	public static ActionSheetItem getInstance(Context context) {
		return new ActionSheetItem(context.getSharedPreferences(AccountHelper.PREFS_NAME, Context.MODE_MULTI_PROCESS));
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	/** Forgets the token seed, as on logout. */
	public static void clear(Context context) {
		context.getSharedPreferences(AccountHelper.PREFS_NAME, Context.MODE_MULTI_PROCESS).edit()
				.remove("token_user_id").remove("token_device_id").remove("token_key").remove("token_time_gap")
				.apply();
	}
}
