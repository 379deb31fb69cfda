/*
 * Runs DocumentReader initialisation with the ShadowNativeWrapper shadow installed and a licence
 * that is not valid. It checks that the callback reports failure with "The licence is not valid"
 * and that the reader is left uninitialised. The callback arrives asynchronously, so the test
 * pumps the main looper until it fires.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.ralnevio.core.ShadowNativeWrapper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.scan.RawImageResult;
import ble.error.DeviceErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeWrapper.class)
public class DocumentReaderInitTest {

    @Test
    public void initialisationEndsInTheLicenceError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AtomicBoolean done = new AtomicBoolean();
        // success starts as true, so the later assertFalse shows that the callback set it to
        // false.
        AtomicBoolean success = new AtomicBoolean(true);
        AtomicReference<DeviceErrorException> error = new AtomicReference<>();

        DocumentReader.getInstance().launchWithParams(context, new RawImageResult("licence".getBytes(), null), (ok, e) -> {
            success.set(ok);
            error.set(e);
            done.set(true);
        });
        // Pumps the main looper up to 500 times with 20 ms sleeps, about 10 s in all, and stops as
        // soon as the callback sets done.
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(done.get());
        assertFalse(success.get());
        assertEquals("The licence is not valid", error.get().getMessage());
        // The failed licence leaves the singleton uninitialised.
        assertFalse(DocumentReader.getInstance().isInitialized());
    }
}
