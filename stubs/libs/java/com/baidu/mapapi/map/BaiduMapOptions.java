// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): how a map view starts.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;
    boolean zoomGesturesEnabled = true;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomGesturesEnabled(boolean enabled) {
        this.zoomGesturesEnabled = enabled;
        return this;
    }
}
