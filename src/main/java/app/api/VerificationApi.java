package app.api;

/**
 * A CallbackSource. verifySignedPayload takes keys and flag as String arrays.
 */
public interface VerificationApi extends CallbackSource {
	public boolean verifyCode(String pubkey, String token, String tag);
	public boolean verifySignedPayload(String pubkey, String[] keys, String token, String[] flag, String tag);
}
