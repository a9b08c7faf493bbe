/*
 * Declares one boolean call that updates selranoJid's shared coordinates in confId.
 */
package app.api;

public interface LocationCheckApi extends CallbackSource {
	public boolean changeSharedLocation(String selranoJid, double longitude,
            double latitude, String confId);
}
