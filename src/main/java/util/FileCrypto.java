package util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;

/**
 * Encrypts (mode 1) or decrypts (mode 2) a whole file with AES; the AES key is the MD5 of the key
 * text. Encrypted files are stored with an "e" after their extension.
 */
public class FileCrypto {
	public static final int ENCRYPT = 1, DECRYPT = 2;

	static SecretKeySpec aesKey(String key) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
	}

	/** Writes the result to target; true when it was written. */
	public boolean crypt(int mode, String source, String target, String key) {
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode == ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, aesKey(key));
			InputStream cin = new CipherInputStream(in, c);
			byte[] buf = new byte[8192];
			int n;
			while ((n = cin.read(buf)) != -1) out.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			Logger.log(android.util.Log.ERROR, "FileCrypto " + source + ": " + e);
			return false;
		}
	}
}
