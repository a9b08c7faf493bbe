package app.api;

/**
 * A CallbackSource. buildValidationKey takes the same first argument as isValid, plus two keys.
 */
public interface ValidationApi extends CallbackSource {
	public boolean isValid(String security_key);
	public String buildValidationKey(String security_key, String des_public_key, String token);
}
