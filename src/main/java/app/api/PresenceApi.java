package app.api;

/**
 * A CallbackSource with one boolean check on account and userId.
 */
public interface PresenceApi extends CallbackSource {
	public boolean isOnline(String account, String userId );
}
