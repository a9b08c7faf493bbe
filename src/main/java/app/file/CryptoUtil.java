package app.file;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Hashes for names, and DES with a given key for the values carried in QR codes and links. */
public class CryptoUtil {
	public static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	public static String hash(String s) {
		return md5(s);
	}

	/** A file name for a URL: the MD5 of the URL with the URL's extension. */
	public static String hashName(String url) {
		String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return md5(url) + (dot > 0 ? last.substring(dot) : "");
	}

	public static String toFileName(String url) {
		return hashName(url);
	}

	public static String getFileMD5(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) md.update(buf, 0, n);
			return hex(md.digest());
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static Cipher des(int mode, String key) throws Exception {
		byte[] k = new byte[8];
		byte[] kb = key.getBytes("UTF-8");
		System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DES"));
		return c;
	}

	/** DES (ECB, PKCS5, the first 8 bytes of the key), Base64 without line breaks; no key, the text stays plain. */
	public static String encrypt(String value, String key) {
		if (key == null) {
			return value;
		}
		try {
			return Base64.encodeToString(des(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** The plain text (the value itself when there is no key); null when the value is no cipher text of this key. */
	public static String decrypt(String value, String key) {
		if (key == null) {
			return value;
		}
		try {
			return new String(des(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
