package app.api;

import app.model2.MessageItem2;

public interface LocationApi extends CallbackSource {
	public boolean isLocationShared( String share_location, String userId,String share_time, String msgBody);
	public MessageItem2 findNearbyPlace(String lat, String lon,String tillStart,String usrId);
	/**
	 * Coordinates are boxed Double here, so null can be passed. LocationCheckApi and NearbyApi
	 * take primitive double.
	 */
	public void reportLocation(Double WGS_latitude, Double WGS_longitude,String times);
	public void updateLocation(Double latitude2, Double longitude2,String times);
	public boolean checkLocationAccess(String utc_time, String lStr, String lon2,String lat2, String body);
}
