// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): a text label on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
    String text;
    LatLng position;
}
