package app.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map coordinates: GPS gives WGS-84, maps of mainland China are drawn in GCJ-02. Points inside
 * China are shifted for display and shifted back for upload; points outside stay as they are.
 */
public class CoordinateConverter {
	private static final double A = 6378245.0, EE = 0.00669342162296594323;

	public static boolean isInRange(double lat, double lng) {
		return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
	}

	private static double tLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double tLng(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}

	/** The GCJ-02 offset of a WGS-84 point, as {dLat, dLng}. */
	private static double[] offset(double lat, double lng) {
		double dLat = tLat(lng - 105.0, lat - 35.0), dLng = tLng(lng - 105.0, lat - 35.0);
		double rad = lat / 180.0 * Math.PI, magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sq) * Math.PI);
		dLng = (dLng * 180.0) / (A / sq * Math.cos(rad) * Math.PI);
		return new double[]{dLat, dLng};
	}

	/** WGS-84 to GCJ-02 inside China. */
	public static LatLng convert(LatLng p) {
		if (p == null || !isInRange(p.latitude, p.longitude)) return p;
		double[] d = offset(p.latitude, p.longitude);
		return new LatLng(p.latitude + d[0], p.longitude + d[1]);
	}

	/** GCJ-02 back to WGS-84 inside China (one step of the inverse, metres off at most). */
	public static LatLng revert(LatLng p) {
		if (p == null || !isInRange(p.latitude, p.longitude)) return p;
		double[] d = offset(p.latitude, p.longitude);
		return new LatLng(p.latitude - d[0], p.longitude - d[1]);
	}

	public static LatLng convertCoordinate(LatLng p) {
		return convert(p);
	}

	public static LatLng toDisplayLatLng(LatLng p) {
		return convert(p);
	}

	public static LatLng toMapCoordinates(LatLng p) {
		return convert(p);
	}

	public static LatLng convertInRange(LatLng p) {
		return convert(p);
	}

	/** A point outside China needs no shift. */
	public static LatLng convertOutOfRange(LatLng p) {
		return p;
	}

	public static LatLng toUploadLatLng(LatLng p) {
		return revert(p);
	}

	public static LatLng fromMapCoordinates(double lat, double lng) {
		return revert(new LatLng(lat, lng));
	}

	/** Metres between two points. */
	public static double distanceBetween(LatLng a, LatLng b) {
		float[] r = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, r);
		return r[0];
	}
}
