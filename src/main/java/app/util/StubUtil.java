package app.util;

import android.content.Context;

/**
 * Stand-in for the debug database viewer of development builds: this build runs no such server,
 * so there is no address and init does nothing.
 */
public class StubUtil {
	public static String defaultValue() {
		return "";
	}

	public static void init(Context context) {
	}
}
