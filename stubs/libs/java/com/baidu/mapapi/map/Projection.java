// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): converts between screen points and map points; without map tiles none is known.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    public LatLng fromScreenLocation(Point point) {
        return null;
    }
}
