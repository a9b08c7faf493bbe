package app.api;

import java.util.List;

import location.MapLocation;

/**
 * A CallbackSource. confId is passed as a String while coordinates are doubles.
 */
public interface NearbyApi extends CallbackSource {
	public List<MapLocation> enterSharedLocation(String selranoJid, double longitude, double latitude, String confId);
}
