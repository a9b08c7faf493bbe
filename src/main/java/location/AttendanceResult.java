package location;

/**
 * An attendance check-in point (name, position and radius in km, plus the distance to the user
 * once measured), or the outcome of a check-in (sign time, or the server's error message).
 */
public class AttendanceResult {
	public String positionName;
	public double latitude;
	public double longitude;
	public double radiusKm;
	public double distance;
	public String signTime;
	public String errorMessage;

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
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

	public double getRadiusKm() {
		return radiusKm;
	}

	public void setRadiusKm(double radiusKm) {
		this.radiusKm = radiusKm;
	}

	public double getRadius() {
		return radiusKm;
	}

	public void setRadius(double radiusKm) {
		this.radiusKm = radiusKm;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getName() {
		return positionName;
	}
}
