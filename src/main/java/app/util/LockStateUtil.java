package app.util;

import android.content.Context;

/** The unlock attempts left on the screen lock (5 after a success or a new pattern). */
public class LockStateUtil {
	private static final String PREFS = "lock_state", KEY = "remaining_times";

	public static void saveRemainingTimes(Context context, int times) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, times).apply();
	}

	public static void setLockState(Context context, int times) {
		saveRemainingTimes(context, times);
	}

	public static int getLockState(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 5);
	}
}
