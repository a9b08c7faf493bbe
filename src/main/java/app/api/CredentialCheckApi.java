package app.api;

/**
 * A CallbackSource with one roster change over four String arguments, true when the server applied it.
 */
public interface CredentialCheckApi extends CallbackSource {
	public boolean dealRoster(String userNo, String targetNo, String ship, String targetName);
}
