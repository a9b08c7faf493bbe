package util;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

/** Encrypts a file before upload with the environment's AES key, beside it with an "e" added. */
public class AesEncryptor {
	/** The path of the encrypted copy. */
	public String encrypt(String filePath) throws Exception {
		String key = ConfigProperty.getSelranoAESKey(AppContext.ConfigEnvType);
		String target = filePath + "e";
		if (!new FileCrypto().crypt(FileCrypto.ENCRYPT, filePath, target, key)) throw new Exception("AES encrypt failed: " + filePath);
		return target;
	}
}
