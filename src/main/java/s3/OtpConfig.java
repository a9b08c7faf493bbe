package s3;

import java.util.concurrent.TimeUnit;

/**
 * Parameters of a time-based one-time password (RFC 6238): the time step, the number of digits
 * and the HMAC.
 */
public class OtpConfig {
	public final long period;
	public final TimeUnit periodUnit;
	public final int digits;
	public final HmacAlgorithm algorithm;

	public OtpConfig(long period, TimeUnit periodUnit, int digits, HmacAlgorithm algorithm) {
		this.period = period;
		this.periodUnit = periodUnit;
		this.digits = digits;
		this.algorithm = algorithm;
	}
}
