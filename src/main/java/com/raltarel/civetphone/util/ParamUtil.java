package com.raltarel.civetphone.util;

import com.raltarel.civetphone.config.Constants;

import util.StringUtil;

/** User parameters of the mood service: the account with its suffix, or encrypted with the service key. */
public class ParamUtil {
	public static String appendSuffix(String account, String suffix) {
		return account == null || account.endsWith(suffix) ? account : account + suffix;
	}

	public static String encode(String value, String key) {
		return StringUtil.encrypt(value, key);
	}

	public static String encodeUser(String userName) {
		return encode(userName, Constants.ENCODE_KEY);
	}

	public static String encodeUserWithDomain(String userName, String domain) {
		return encodeUser(StringUtil.buildJid(userName, domain));
	}
}
