// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): Baidu's address search servers are not reachable, so a point's address and nearby places come from the device's own geocoder (android.location.Geocoder); where it knows none, the search answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        result.location = option.location;
        List<Address> found = null;
        if (SDKInitializer.getContext() != null && Geocoder.isPresent() && option.location != null) {
            try {
                found = new Geocoder(SDKInitializer.getContext())
                        .getFromLocation(option.location.latitude, option.location.longitude, 10);
            } catch (IOException e) {
                found = null;
            }
        }
        if (found != null && !found.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = found.get(0).getAddressLine(0);
            result.poiList = new ArrayList<>();
            for (Address place : found) {
                PoiInfo poi = new PoiInfo();
                poi.name = place.getFeatureName();
                poi.address = place.getAddressLine(0);
                poi.location = place.hasLatitude() && place.hasLongitude()
                        ? new LatLng(place.getLatitude(), place.getLongitude()) : option.location;
                result.poiList.add(poi);
            }
        }
        final OnGetGeoCoderResultListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onGetReverseGeoCodeResult(result);
                }
            });
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
