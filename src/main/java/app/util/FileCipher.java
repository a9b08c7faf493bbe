package app.util;

import util.AesHelper;

/** Names of encrypted files; see util.AesHelper. */
public class FileCipher {
	public static String stripEncryptedSuffix(String path) {
		return AesHelper.normalizePath(path);
	}
}
