package com.raltarel.civetphone.util;

import app.file.CryptoUtil;
import util.StringUtil;

/** Ids of users and files under the name IdentityUtils; see util.StringUtil. */
public class IdentityUtils extends StringUtil {
	public static String buildIdentity(String name, String domain) {
		return buildJid(name, domain);
	}

	public static String buildUserId(String name, String domain) {
		return buildJid(name, domain);
	}

	/** The date part ("yyyy-MM-dd") of a stored time. */
	public static String extractDate(String time) {
		return time == null || time.length() < 10 ? time : time.substring(0, 10);
	}

	/** A file name for the url: its hash with the given extension, or the url's own when none is given. */
	public static String toFileName(String url, String extension) {
		if (extension == null) return CryptoUtil.hashName(url);
		return CryptoUtil.md5(url) + extension;
	}
}
