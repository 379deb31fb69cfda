/*
 * Checks LightSensorListener against a Robolectric sensor manager that holds a light sensor.
 * Before listening, the level reads -1; after startListening, a sensor event with the value 320
 * sets the level to 320.
 */
package com.jallelor.sdk.throw_.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class LightSensorListenerTest {

    @Test
    public void keepsTheLatestLuxReadingOnceListening() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The light sensor is added to the shadow manager so that startListening has a sensor to
        // register with.
        shadowOf(manager).addSensor(light);

        LightSensorListener listener = new LightSensorListener(context);
        // -1 is the level reported before any reading arrives.
        assertEquals(-1f, listener.getLightLevel(), 0f);
        listener.startListening();
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{320f}).build();
        // The shadow delivers the event to registered listeners, so it reaches this one because
        // startListening registered it.
        shadowOf(manager).sendSensorEventToListeners(event);
        assertEquals(320f, listener.getLightLevel(), 0f);
    }
}
