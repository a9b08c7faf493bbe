package app.util;

import java.util.Date;

import util.DateUtil;

/** Time marks in a chat: a message more than five minutes after the previous one gets its time shown. */
public class MarkUtil {
	/** A stored message time (see DateUtil). */
	public static Date parse(String time) {
		return DateUtil.parseDate(time);
	}

	public static boolean shouldMark(Date previous, Date current) {
		return DateUtil.isOverFiveMinutes(previous, current);
	}
}
