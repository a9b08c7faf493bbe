package com.raltarel.civetphone.util;

import util.StringUtil;

/** Jids under the name JidUtil; see util.StringUtil. */
public class JidUtil extends StringUtil {
	public static String toSenderJid(String jid) {
		return formatSenderId(jid);
	}

	public static String toFileName(String jid) {
		return toFileSafe(jid);
	}

	/** Chats that can't be held: anything that is no valid user@domain jid. */
	public static boolean isUnsupportedJid(String jid) {
		return !isValidJid(toBareJid(jid));
	}
}
