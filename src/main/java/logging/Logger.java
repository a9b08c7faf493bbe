package logging;

import android.util.Log;

/** The app's log: every call goes to android.util.Log with the given level (Log.VERBOSE..Log.ASSERT). */
public class Logger {
	public static final String TAG = "civetphone";

	public static void log(int level, String msg) {
		Log.println(level, TAG, String.valueOf(msg));
	}

	public static void log(String msg) {
		log(Log.DEBUG, msg);
	}

	public static void log(int level, String tag, String msg) {
		Log.println(level, String.valueOf(tag), String.valueOf(msg));
	}

	public static void log(int level, String tag, Throwable tr) {
		Log.println(level, String.valueOf(tag), Log.getStackTraceString(tr));
	}

	public static void log(int level, String tag, Object... args) {
		log(level, tag, join(args));
	}

	public static void log(int level, Object[] args) {
		log(level, join(args));
	}

	public static void log(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void logTagged(int level, String tag, String msg) {
		log(level, tag, msg);
	}

	public static void logWithTag(int level, String tag, String msg) {
		log(level, tag, msg);
	}

	public static void logWithTag(int level, String tag, Object... args) {
		log(level, tag, join(args));
	}

	public static void logWithTag(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void a(int level, String msg) {
		log(level, msg);
	}

	public static void d(int level, String msg) {
		log(level, msg);
	}

	public static void print(int level, String msg) {
		log(level, msg);
	}

	public static void print(String msg) {
		log(Log.DEBUG, msg);
	}

	public static void write(int level, String msg) {
		log(level, msg);
	}

	public static void debug(String msg) {
		log(Log.DEBUG, msg);
	}

	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void debug(String tag, boolean value) {
		log(Log.DEBUG, tag, String.valueOf(value));
	}

	public static void debug(String tag, Object... args) {
		log(Log.DEBUG, tag, join(args));
	}

	public static void info(String msg) {
		log(Log.INFO, msg);
	}

	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void logMessage(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void logNumber(String tag, int number) {
		log(Log.DEBUG, tag, String.valueOf(number));
	}

	private static String join(Object[] args) {
		StringBuilder sb = new StringBuilder();
		if (args != null) {
			for (Object o : args) {
				if (sb.length() > 0) sb.append(' ');
				sb.append(o);
			}
		}
		return sb.toString();
	}

	public static void print(int level, Object[] args) {
		log(level, join(args));
	}
}
