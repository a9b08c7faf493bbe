package util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Blowfish (ECB, PKCS5) with the given key; cipher text travels as Base64. */
public class NameResolver {
	private final SecretKeySpec key;

	public NameResolver(String key) {
		this.key = new SecretKeySpec(key.getBytes(), "Blowfish");
	}

	public String encrypt(String plain) {
		if (plain == null) return null;
		try {
			Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(c.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("Blowfish encrypt", e);
		}
	}

	/** The plain text; null when the input is no cipher text of this key. */
	public String decrypt(String encrypted) {
		if (encrypted == null) return null;
		try {
			Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return new String(c.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
