/*
 * Listens to the device orientation sensor and passes the azimuth to an optional
 * OrientationListener, skipping changes of one degree or less. start looks up the sensor service
 * and registers this object for updates at UI rate, and stop unregisters it, so stop relies on an
 * earlier start having set sensorManager. register and unregister only forward to these two.
 */
package com.raltarel.civetphone.app.ui.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import logging.Logger;

public class CompassSensor implements SensorEventListener {
    
    public Context context;
    public OrientationListener listener;
    /**
     * Azimuth last passed on. It starts at 0, so a first reading of 0.5 is dropped while a first
     * reading of 3 is reported.
     */
    public float lastAzimuth = 0;
    
    public SensorManager sensorManager;
    public Sensor orientationSensor = null;
    
    public CompassSensor(Context ctx ) {
        this.context = ctx;
    }
    
    public void setOrientationListener( OrientationListener listener ) {
        this.listener = listener;
    }
    
    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager != null) {
           Logger.log(Log.DEBUG, "xyz========start="); 
           orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
           Logger.log(Log.DEBUG, "xyz========mSensor="+orientationSensor); 
        }
           
        // When the device has no orientation sensor, nothing is registered and no callbacks ever
        // arrive.
        if(orientationSensor != null) {
           sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }
    
    public void stop() {
        Logger.log(Log.DEBUG, "xyz========stop="); 
        sensorManager.unregisterListener(this);
    }

    public void register() {
        start();
    }

    public void unregister() {
        stop();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Example: with lastAzimuth at 10, a reading of 10.8 is dropped, while 11.5 is
            // reported and becomes the new reference. Slow drift is therefore caught once it adds
            // up to more than a degree. The reference is updated even when no listener is set.
            float x = event.values[SensorManager.DATA_X];
            // Notify only when the azimuth moved by more than one degree since the last notified one
            if(Math.abs( (x-lastAzimuth)) > 1 ) {
               if(listener != null) {
                  listener.onOrientationChanged(x);
               }
               lastAzimuth = x;
            }
        }
    }

    public interface OrientationListener {
        void onOrientationChanged( float azimuth );
    }
}
