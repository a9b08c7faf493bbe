package util;

/** Copies a downloaded file into the app's store, encrypted (mode 1) or decrypted (mode 2); see FileCrypto. */
public class DownloadHelper extends FileCrypto {
	public boolean download(int mode, String source, String target, String key) {
		return crypt(mode, source, target, key);
	}
}
