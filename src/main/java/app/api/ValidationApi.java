package app.api;

/**
 * A CallbackSource. buildValidationKey takes the same first argument as isValid, plus two keys.
 */
public interface ValidationApi extends CallbackSource {
	public boolean isValid(String account2);
	public String buildValidationKey(String accountOne, String accountTwo, String accountThree);
}
