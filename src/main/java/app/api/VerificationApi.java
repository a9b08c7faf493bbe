package app.api;

/**
 * A CallbackSource. report takes the message ids and picture paths as String arrays.
 */
public interface VerificationApi extends CallbackSource {
	public boolean verifyCode(String username, String osName, String stanza);
	public boolean report(String defendant, String[] messages, String prosecutors, String[] picPath, String reason);
}
