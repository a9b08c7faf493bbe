package app.api;

/**
 * A CallbackSource. getSysInfo returns the reply as a String.
 */
public interface MySettingsApi extends CallbackSource {
	public String getSysInfo(String userName, String updateTime);
}
