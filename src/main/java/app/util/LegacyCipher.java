package app.util;

import android.util.Base64;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The older stored-password format: AES (ECB, PKCS5) with the environment's AES key, in Base64. */
public class LegacyCipher {
	public static String decrypt(String stored) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(
				ConfigProperty.getSelranoAESKey(AppContext.ConfigEnvType).getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(c.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
	}
}
