package app.api;

import app.model2.MessageItem2;

public interface LocationApi extends CallbackSource {
	public boolean isLocationShared( String fromJid, String toJid,String nickname, String message);
	public MessageItem2 findNearbyPlace(String fromJid, String toJid,String nickname,String targetName);
	/**
	 * Coordinates are boxed Double here, so null can be passed. LocationCheckApi and NearbyApi
	 * take primitive double.
	 */
	public void reportLocation(Double longitude, Double latitude,String account2);
	public void updateLocation(Double longitude, Double latitude,String account2);
	public boolean checkLocationAccess(String fromJid, String toJid, String msg,String nickname, String targetName);
}
