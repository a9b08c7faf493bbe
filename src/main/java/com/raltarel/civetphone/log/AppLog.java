package com.raltarel.civetphone.log;

import logging.Logger;

/** The app's log under the name AppLog; see logging.Logger. */
public class AppLog extends Logger {
	public static void logTag(int level, String tag, Object... args) {
		logWithTag(level, tag, args);
	}
}
