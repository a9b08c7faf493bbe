package com.raltarel.civetphone.jobs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's geocoder service (Robolectric's gives each Geocoder its own empty
 * list): the places a run puts on the device ({@link #put}); a point's addresses are those within
 * a kilometre of it, nearest first.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static final List<Address> places = new ArrayList<>();

    /** A place the device's geocoder knows: its name, address line and position. */
    static void put(String name, String line, double latitude, double longitude) {
        Address place = new Address(java.util.Locale.CHINA);
        place.setFeatureName(name);
        place.setAddressLine(0, line);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        places.add(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        List<Address> near = new ArrayList<>();
        for (Address place : places) {
            if (distance(place, latitude, longitude) < 1000) {
                near.add(place);
            }
        }
        near.sort((a, b) -> Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
        return near.subList(0, Math.min(max, near.size()));
    }

    private static float distance(Address place, double latitude, double longitude) {
        float[] meters = new float[1];
        Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), meters);
        return meters[0];
    }
}
