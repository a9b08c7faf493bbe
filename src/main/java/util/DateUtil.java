package util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Date and time strings. The app stores message times as "yyyy-MM-dd HH:mm:ss SSS". */
public class DateUtil {
	public static final String MESSAGE_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";
	private static final String[] PATTERNS = {MESSAGE_PATTERN, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final Map<String, SimpleDateFormat> FORMATS = new HashMap<>();

	private static synchronized String fmt(String pattern, Date date, TimeZone zone) {
		SimpleDateFormat f = FORMATS.get(pattern);
		if (f == null) {
			f = new SimpleDateFormat(pattern, Locale.getDefault());
			FORMATS.put(pattern, f);
		}
		f.setTimeZone(zone != null ? zone : TimeZone.getDefault());
		return f.format(date);
	}

	/** Drops the cached formatters, so that the next call uses the current locale and zone. */
	public static synchronized void reset() {
		FORMATS.clear();
	}

	public static String formatDateWithPattern(Date date, String pattern) {
		return fmt(pattern, date, null);
	}

	public static String format(Calendar calendar, String pattern) {
		return fmt(pattern, calendar.getTime(), null);
	}

	public static String formatCalendar(Calendar calendar, String pattern) {
		return format(calendar, pattern);
	}

	public static String formatDate(Calendar calendar, String pattern) {
		return format(calendar, pattern);
	}

	public static String formatDate(Date date) {
		return fmt(MESSAGE_PATTERN, date, null);
	}

	public static String formatDateDefault(Date date) {
		return formatDate(date);
	}

	public static String formatTime(long millis) {
		return fmt(MESSAGE_PATTERN, new Date(millis), null);
	}

	/** A time stored as text: millis are formatted, any other text is shown as it is. */
	public static String formatTime(String millis) {
		if (millis == null) return "";
		try {
			return formatTime(Long.parseLong(millis.trim()));
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	public static String formatTimestamp(long millis) {
		return formatTime(millis);
	}

	public static String formatTimestampMillis(long millis) {
		return formatTime(millis);
	}

	/** Formats a point in time, or a duration (less than a day, e.g. "m:ss") independent of the zone. */
	public static String formatMillis(long millis, String pattern) {
		return fmt(pattern, new Date(millis), millis >= 0 && millis < DAY ? TimeZone.getTimeZone("UTC") : null);
	}

	public static String currentTime(String pattern) {
		return fmt(pattern, new Date(), null);
	}

	public static String formatNow(String pattern) {
		return currentTime(pattern);
	}

	/** The current time as a message time string. */
	public static String currentTimestamp() {
		return currentTime(MESSAGE_PATTERN);
	}

	public static String getCurrentTime() {
		return currentTimestamp();
	}

	public static String now() {
		return currentTimestamp();
	}

	public static String nowTimeString() {
		return currentTimestamp();
	}

	/** A null pattern reads "yyyy-MM-dd HH:mm:ss", the message time without milliseconds. */
	public static Date parseDateWithPattern(String value, String pattern) {
		if (value == null) return null;
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern != null ? pattern : "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			return f.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Parses a time string in any of the app's patterns, longest first. */
	public static Date parseDate(String value) {
		if (value == null) return null;
		for (String p : PATTERNS) {
			if (value.trim().length() < p.replace("'", "").length()) continue;
			Date d = parseDateWithPattern(value.trim(), p);
			if (d != null) return d;
		}
		return null;
	}

	public static String convertDateFormat(String value, String fromPattern, String toPattern) {
		Date d = parseDateWithPattern(value, fromPattern);
		return d == null ? value : fmt(toPattern, d, null);
	}

	public static String convertFormat(String value, String fromPattern, String toPattern) {
		return convertDateFormat(value, fromPattern, toPattern);
	}

	/** Reformats a stored message time with the given pattern. */
	public static String transformMsgTime(String pattern, String time) {
		Date d = parseDate(time);
		return d == null ? time : fmt(pattern, d, null);
	}

	/** Chat list time: the time of day for today, the date with time this year, else the full date. */
	public static String formatChatTime(String time) {
		Date d = parseDate(time);
		if (d == null) return time;
		Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
		then.setTime(d);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) return fmt("yyyy-MM-dd HH:mm", d, null);
		if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) return fmt("MM-dd HH:mm", d, null);
		return fmt("HH:mm", d, null);
	}

	/** "Today", "Yesterday", "2 days ago"... in the device language. */
	public static String formatRelativeDay(Context context, String time) {
		Date d = parseDate(time);
		if (d == null) return time;
		return android.text.format.DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(),
				android.text.format.DateUtils.DAY_IN_MILLIS).toString();
	}

	public static boolean isOverFiveMinutes(Date earlier, Date later) {
		if (earlier == null || later == null) return true;
		return Math.abs(later.getTime() - earlier.getTime()) > 5 * 60 * 1000L;
	}

	/** Milliseconds from the given time to now: negative while the time lies ahead. */
	public static long millisSince(String time) {
		Date d = parseDate(time);
		return d == null ? 0 : System.currentTimeMillis() - d.getTime();
	}

	/** -1 when the first time is later than the second, 1 when earlier, 0 when equal or unreadable. */
	public static int compareTime(String first, String second) {
		Date a = parseDate(first), b = parseDate(second);
		if (a == null || b == null) return 0;
		return Integer.signum(b.compareTo(a));
	}
}
