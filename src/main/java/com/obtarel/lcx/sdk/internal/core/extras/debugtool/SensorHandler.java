/*
 * Detects a shake gesture from the accelerometer and reports it through a callback. The listener
 * built on registration processes a sample only when more than 100 ms have passed since the last
 * one. It estimates speed from the change in the summed axes and counts samples above the
 * threshold. If the fourth such sample arrives within 1.5 s of the first, the callback fires.
 * Unregistering removes the listener stored by the most recent registration.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bellefen.fcsdk.sdk.common.FCLog;

public class SensorHandler {
    /**
     * Speed is the change in the summed axes per millisecond, multiplied by 10000.
     */
    private final static int SHAKE_THRESHOLD = 600;
    private final Activity activity;
    private SensorEventListener listener;
    /**
     * Starts at 0, so the first sample's time gap spans the whole epoch time and its speed is near
     * zero. That sample only seeds the last axis values.
     */
    private long lastUpdate = 0;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Count of above-threshold samples in the current burst. The field below holds the time of the
     * burst's first hit.
     */
    private int count;
    private long time;

    SensorHandler(Activity activity) {
        this.activity = activity;
    }

    void registerSensorCallback(final SensorCallback callback) {
        FCLog.d("register sensor callback");
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service no listener is registered, and unregistering then does nothing.
        if(sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Only the hit count is reset on registration. The last sample time and axis values carry
        // over.
        count = 0;
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Sensor mySensor = event.sensor;
                if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    long currentTime = System.currentTimeMillis();
                    // Samples within 100 ms of the last processed one are dropped entirely, and
                    // they do not update the stored axis values.
                    if ((currentTime - lastUpdate) > 100) {
                        long diffTime = currentTime - lastUpdate;
                        lastUpdate = currentTime;
                        // Example: a change of 7 in the summed axes over 100 ms gives 7 / 100 *
                        // 10000 = 700, which is above 600 and counts as a hit.
                        float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / diffTime * 10000;
                        if (speed > SHAKE_THRESHOLD) {
                            FCLog.d("current speed: " + speed);

                            if (count == 0) {
                                time = currentTime;
                            }
                            count++;
                            // The fourth hit always resets the count. If that burst took 1.5 s or
                            // longer, no callback fires and counting starts over.
                            if (count > 3) {
                                FCLog.d("hit the speed 4 times");
                                count = 0;
                                if ((currentTime - time) < 1500) {
                                    FCLog.d("in less than 1.5 seconds");
                                    if(callback != null) {
                                        callback.onSensorEventValid();
                                    }
                                }
                            }
                        }
                        // Stored on every processed sample, whether or not it was a hit.
                        lastX = x;
                        lastY = y;
                        lastZ = z;
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sensorManager.registerListener(listener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    void unregisterSensorCallback() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager != null && listener != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    interface SensorCallback {
        void onSensorEventValid();
    }

}
