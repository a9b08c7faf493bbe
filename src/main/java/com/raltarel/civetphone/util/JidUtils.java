package com.raltarel.civetphone.util;

import util.StringUtil;

/** Jids under the name JidUtils; see util.StringUtil. */
public class JidUtils extends StringUtil {
	public static String getUsername(String jid) {
		return getUserPart(jid);
	}

	public static String formatJid(String name, String domain) {
		return buildJid(name, domain);
	}
}
