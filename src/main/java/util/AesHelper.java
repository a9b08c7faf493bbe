package util;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

/** Encrypted files carry an "e" after their extension; see AesEncryptor. */
public class AesHelper {
	/** The plain file's name: the trailing "e" of an encrypted file's name removed. */
	public static String normalizePath(String path) {
		return path != null && path.endsWith("e") ? path.substring(0, path.length() - 1) : path;
	}

	/** Decrypts the file with the environment's AES key beside it, and returns the plain file's path. */
	public String decrypt(String filePath) throws Exception {
		String target = normalizePath(filePath);
		if (target.equals(filePath) || !new FileCrypto().crypt(FileCrypto.DECRYPT, filePath, target,
				ConfigProperty.getSelranoAESKey(AppContext.ConfigEnvType))) {
			throw new Exception("AES decrypt failed: " + filePath);
		}
		return target;
	}
}
