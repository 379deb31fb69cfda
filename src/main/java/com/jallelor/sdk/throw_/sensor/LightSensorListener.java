/*
 * Keeps the latest ambient light reading: the constructor fetches the sensor service and light
 * sensor, startListening and stopListening register and unregister this object, and each event's
 * first value is stored for getLightLevel.
 */
package com.jallelor.sdk.throw_.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class LightSensorListener implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor lightSensor;
    /**
     * Stays -1 until the first event arrives, marking that no reading has been received yet.
     */
    private float lightLevel = -1;

    public LightSensorListener(Context ctx) {
        try {
            sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            if (null == sensorManager) throw new SensorUnavailableException();
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        } catch (Throwable thrown) {
            // Rethrows anything caught, including the checked SensorUnavailableException, although
            // the constructor declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public void startListening() {
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this, lightSensor);
    }

    public synchronized float getLightLevel() {
        return lightLevel;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Synchronized with getLightLevel so a reader sees the latest stored value.
     */
    @Override public synchronized void onSensorChanged(SensorEvent sensorEvent) {
        lightLevel = sensorEvent.values[0];
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
