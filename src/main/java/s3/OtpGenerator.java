package s3;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238) over HOTP (RFC 4226): the counter is the number of
 * whole time steps since the epoch, the code the dynamically truncated HMAC of it, modulo
 * 10^digits and left-padded with zeros.
 */
public class OtpGenerator {
	public final byte[] secret;
	public final OtpConfig config;

	public OtpGenerator(byte[] secret, OtpConfig config) {
		this.secret = secret;
		this.config = config;
	}

	/** The code for the time step that contains the given time (milliseconds since the epoch). */
	public String generate(long timeMillis) {
		long counter = timeMillis / config.periodUnit.toMillis(config.period);
		byte[] message = new byte[8];
		for (int i = 7; i >= 0; i--) {
			message[i] = (byte) (counter & 0xff);
			counter >>>= 8;
		}
		byte[] hash;
		try {
			Mac mac = Mac.getInstance(config.algorithm.macName);
			mac.init(new SecretKeySpec(secret, config.algorithm.macName));
			hash = mac.doFinal(message);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		int offset = hash[hash.length - 1] & 0x0f;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		long modulus = 1;
		for (int i = 0; i < config.digits; i++) {
			modulus *= 10;
		}
		StringBuilder code = new StringBuilder(Long.toString(binary % modulus));
		while (code.length() < config.digits) {
			code.insert(0, '0');
		}
		return code.toString();
	}
}
