/*
 * A started service that briefly wakes the screen each time a near proximity reading is followed
 * by a far one. onCreate registers the sensor listener and raises the static running flag, and
 * onDestroy undoes both, so events arrive only between the two calls. The last near state is the
 * only state kept from one sensor event to the next.
 */
package com.zalvevan.launcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Wave to wake: wakes the screen when a hand passes over the proximity sensor, that is when the
 * sensor reads near and then far again.
 */
public class WaveService extends Service implements SensorEventListener {
    /**
     * Static, so it can be read without a service instance. It is true from onCreate to onDestroy,
     * even on a device with no proximity sensor.
     */
    public static boolean mIsRunning;
    private SensorManager mSensorManager;
    private boolean mNear;

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximity != null) {
            mSensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
        mIsRunning = true;
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
        mIsRunning = false;
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below the sensor's maximum range counts as near. With a 5 cm range, 0 is near
        // and 5 is far.
        boolean near = event.values[0] < event.sensor.getMaximumRange();
        if (mNear && !near) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "launcher:wave");
            // The timed acquire releases the lock by itself after one second.
            wakeLock.acquire(1000);
        }
        mNear = near;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
