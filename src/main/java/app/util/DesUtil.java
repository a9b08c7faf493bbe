package app.util;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import app.file.CryptoUtil;

/** DES with the environment's key, for the payment password and the user info the server sends. */
public class DesUtil {
	private static String key() {
		return ConfigProperty.getSelranoZSFDes(AppContext.ConfigEnvType);
	}

	public static String encryptPayString(String value) {
		return CryptoUtil.encrypt(value, key());
	}

	public static String decryptString(String value) {
		return CryptoUtil.decrypt(value, key());
	}
}
