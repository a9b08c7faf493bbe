package util;

/**
 * Stand-in: AES decryption of the stored environment file. It reveals the app's hidden settings,
 * so it decodes nothing.
 */
public class AesCrypto {
	public static String decrypt(String encrypted) {
		throw new UnsupportedOperationException("environment file decryption is not provided");
	}
}
