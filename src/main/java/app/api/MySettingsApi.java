package app.api;

/**
 * A CallbackSource. fetchMySettings returns the reply as a String.
 */
public interface MySettingsApi extends CallbackSource {
	public String fetchMySettings(String adverId, String adverType);
}
