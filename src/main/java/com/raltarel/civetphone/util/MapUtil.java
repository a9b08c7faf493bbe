package com.raltarel.civetphone.util;

import com.google.android.gms.maps.model.LatLng;

import app.util.CoordinateConverter;

/** Map coordinates under the name MapUtil; see app.util.CoordinateConverter. */
public class MapUtil extends CoordinateConverter {
	public static LatLng convertCoordinates(LatLng p) {
		return convert(p);
	}
}
