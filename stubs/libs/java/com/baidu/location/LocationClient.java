// Stand-in for the Baidu location SDK (com.baidu.location, not served): asks the device's own location service for its last known fix and reports it to the listeners (TypeCriteriaException when the device knows none); with a scan span of a second or more set, again each span while started.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            requestLocation();
        }
    };

    public static void setAgreePrivacy(boolean agree) {
    }

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        abstractListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        abstractListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public void stop() {
        started = false;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation location = lastKnownLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(abstractListeners)) {
                    listener.onReceiveLocation(location);
                }
                if (started && option.scanSpan >= 1000) {
                    handler.removeCallbacks(scan);
                    handler.postDelayed(scan, option.scanSpan);
                }
            }
        });
        return 0;
    }

    @SuppressLint("MissingPermission")
    private BDLocation lastKnownLocation() {
        BDLocation result = new BDLocation();
        result.setLocType(BDLocation.TypeCriteriaException);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return result;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return result;
        }
        if (best != null) {
            result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            result.setLatitude(best.getLatitude());
            result.setLongitude(best.getLongitude());
            result.setRadius(best.getAccuracy());
        }
        return result;
    }
}
