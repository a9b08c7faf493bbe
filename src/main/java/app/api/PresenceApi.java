package app.api;

/**
 * A CallbackSource that ends the location share of selranoJid in confId.
 */
public interface PresenceApi extends CallbackSource {
	public boolean closeSharedLocation(String selranoJid, String confId );
}
