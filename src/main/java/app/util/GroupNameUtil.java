package app.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/** Names of contacts in the lists: pinyin for Chinese characters, sort keys and index letters. */
public class GroupNameUtil {
	private static Transliterator toLatin;

	/** Chinese characters as toneless pinyin syllables (each in capitals first), other text kept. */
	public static synchronized String toPinyin(String name) {
		if (name == null) return "";
		if (toLatin == null) toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); ) {
			int cp = name.codePointAt(i);
			String s = new String(Character.toChars(cp));
			sb.append(isChineseChar(cp) ? capitalize(toLatin.transliterate(s).trim()) : s);
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	private static String capitalize(String s) {
		return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1);
	}

	protected static boolean isChineseChar(int cp) {
		return Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN;
	}

	/** The pinyin used to sort a name. */
	public static String toSortKey(String name) {
		return toPinyin(formatName(name));
	}

	public static String getSortKey(String name) {
		return toSortKey(name);
	}

	/** The index letter of a name: A to Z from its sort key, "#" for anything else. */
	public static String getGroupName(String name) {
		String key = toSortKey(name);
		char c = key.isEmpty() ? '#' : Character.toUpperCase(key.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** The name as shown: trimmed; empty for none. */
	public static String formatName(String name) {
		return name == null ? "" : name.trim();
	}

	/** The form names are compared in: trimmed, lower case. */
	public static String normalize(String name) {
		return formatName(name).toLowerCase(Locale.ENGLISH);
	}

	/** A search made of Latin letters only is matched against pinyin. */
	public static boolean isPinyinQuery(String query) {
		return query != null && query.matches("[a-zA-Z]+");
	}
}
