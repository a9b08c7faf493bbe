package app.util;

import util.FileCrypto;

/** File encryption under the name AesFileCryptor; see util.FileCrypto. */
public class AesFileCryptor extends FileCrypto {
	public boolean processFile(int mode, String source, String target, String key) {
		return crypt(mode, source, target, key);
	}
}
