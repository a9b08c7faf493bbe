package com.raltarel.civetphone.util;

import java.util.Date;

import util.DateUtil;

/** Time strings under the name DateUtils; see util.DateUtil. */
public class DateUtils {
	public static String formatTime(long millis, String pattern) {
		return DateUtil.formatMillis(millis, pattern);
	}

	public static String toTimestamp(Date date) {
		return DateUtil.formatDate(date);
	}
}
