/*
 * Starts DocumentCaptureManager on the Robolectric application, with DocumentAuthenticityCheck off
 * and a Base64 licence string. It records the callback's three values and checks for failure with
 * code 121, with ScanFlags.pending false afterwards.
 */
package app.valvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The reader's start when the journey loads: without its database and an accepted licence it reports 121, and stays unstarted. */
@RunWith(RobolectricTestRunner.class)
public class ReaderStartTest {

    @Test
    public void startWithoutTheReaderDatabaseReports121() throws Exception {
        ValvoNoPageTest.configure("DocumentAuthenticityCheck: false");
        // The slots hold success, code and message in that order. The code slot stays null until
        // the callback runs, and that ends the wait loop.
        final Object[] outcome = new Object[3];
        DocumentCaptureManager.start(RuntimeEnvironment.getApplication(), (success, code, message) -> {
            outcome[0] = success;
            outcome[1] = code;
            outcome[2] = message;
        }, "bGljZW5jZQ==");
        // Up to 200 rounds of a 25 ms sleep plus a main-looper idle, about five seconds in all.
        for (int i = 0; i < 200 && outcome[1] == null; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(false, outcome[0]);
        assertEquals(121, outcome[1]);
        assertFalse(ScanFlags.pending);
    }
}
