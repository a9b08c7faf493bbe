package app.api;

/**
 * A CallbackSource with one boolean check on selranoJid and confId.
 */
public interface PresenceApi extends CallbackSource {
	public boolean isOnline(String selranoJid, String confId );
}
