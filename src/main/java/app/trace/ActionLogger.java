package app.trace;

import logging.Logger;

/** The log of the user action records. */
public class ActionLogger {
	public static void log(String tag, String msg) {
		Logger.log(android.util.Log.DEBUG, tag, msg);
	}
}
