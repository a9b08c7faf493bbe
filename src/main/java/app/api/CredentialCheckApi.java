package app.api;

/**
 * A CallbackSource with one boolean check over four String arguments.
 */
public interface CredentialCheckApi extends CallbackSource {
	public boolean checkCredentials(String userNo, String targetNo, String ship, String targetName);
}
