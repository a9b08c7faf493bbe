package app.api;

/**
 * A CallbackSource with one boolean check over four String arguments.
 */
public interface CredentialCheckApi extends CallbackSource {
	public boolean checkCredentials(String security_key, String des_public_key, String token, String tag);
}
