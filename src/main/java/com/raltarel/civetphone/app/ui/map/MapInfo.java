package com.raltarel.civetphone.app.ui.map;

/**
 * A place to open the map screens on: its id, position, marker icon and time, handed to
 * MapActivity / ShareMapActivity as the "id", "latitude", "longitude", "icon" and "time" extras.
 */
public class MapInfo {
    public String id;
    public double latitude;
    public double longitude;
    public String icon;
    public long time;

    public MapInfo(String id, double latitude, double longitude, String icon, long time) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.icon = icon;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getIcon() {
        return icon;
    }

    public long getTime() {
        return time;
    }
}
