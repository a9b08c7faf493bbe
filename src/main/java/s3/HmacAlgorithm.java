package s3;

/**
 * The HMAC a one-time password is computed with, by its javax.crypto.Mac name.
 */
public enum HmacAlgorithm {
	SHA1("HmacSHA1");

	public final String macName;

	HmacAlgorithm(String macName) {
		this.macName = macName;
	}
}
