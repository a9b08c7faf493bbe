package app.api;

/**
 * A CallbackSource. verifySignedPayload takes keys and flag as String arrays.
 */
public interface VerificationApi extends CallbackSource {
	public boolean verifyCode(String username, String osName, String stanza);
	public boolean verifySignedPayload(String defendant, String[] messages, String prosecutors, String[] picPath, String reason);
}
