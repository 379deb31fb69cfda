/*
 * Checks that NFCLocationManager, given a plain ReadIDSession, finds a device's antenna location
 * in the bundled device database. The result comes through ResultCallback, so the test idles the
 * main looper before reading the value captured in a one-element array.
 */
package nl.galtatia.nfclocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Where to hold the phone: the device's antenna from assets/ddata.csv, keyed with the device key.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCLocationManagerTest {

    @Test
    public void deviceAntennaComesFromTheLocalDeviceDatabase() {
        // A one-element array lets the anonymous callback store its result, because a captured
        // local variable must be effectively final.
        Object[] found = new Object[1];
        new NFCLocationManager(RuntimeEnvironment.getApplication(), new ReadIDSession())
                .getDeviceNFCLocation("samsung", "SM-S911B", new NFCLocationManager.ResultCallback() {
                    @Override
                    public <T> void onResult(T result) {
                        found[0] = result;
                    }
                });
        // Runs the work queued on the main looper so the callback fires before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DeviceNFCLocation.BACK_MIDDLE, found[0]);
    }
}
