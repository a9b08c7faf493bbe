// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): a line on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    List<LatLng> points;
}
