/*
 * Checks that launching the scanner without a licence fails at once. The completion receives code
 * 4 and the initialisation message, and no activity is started. A capture screen built directly
 * still finishes itself during create. BehindLicence is never entered here.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ble.error.DeviceErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerLaunchTest {

    @Test
    public void scannerStaysClosedWithoutALicensedReader() {
        Application context = RuntimeEnvironment.getApplication();
        AtomicInteger action = new AtomicInteger(-1);
        AtomicReference<DeviceErrorException> error = new AtomicReference<>();

        // The completion runs synchronously inside launch, so the values are asserted without
        // idling.
        DocumentReader.getInstance().launch(context, 0, (code, result, e) -> {
            action.set(code);
            error.set(e);
        });

        assertEquals(4, action.get());
        assertEquals("Initialization has not performed yet, or it passed with an error", error.get().getMessage());
        assertNull(shadowOf(context).getNextStartedActivity());

        // Only create is run: the screen finishes itself before it reaches start.
        CaptureActivity3 screen = Robolectric.buildActivity(CaptureActivity3.class).create().get();
        assertTrue(screen.isFinishing());
    }
}
