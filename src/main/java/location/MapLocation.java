package location;

/**
 * A point on the map: who is there (the selrano jid of a location sharer) and where. The long form
 * also carries the id, icon and time of a map message.
 */
public class MapLocation {
	public String id;
	public String jid;
	public double latitude;
	public double longitude;
	public String icon;
	public long time;

	public MapLocation() {
	}

	public MapLocation(String jid, double longitude, double latitude) {
		this.jid = jid;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public MapLocation(String id, double latitude, double longitude, String icon, long time) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.icon = icon;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public String getJid() {
		return jid;
	}

	public String getSelranoJID() {
		return jid;
	}

	public String getCivetJID() {
		return jid;
	}

	public void setSelranoJid(String jid) {
		this.jid = jid;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getIcon() {
		return icon;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "MapLocation[jid=" + jid + ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
