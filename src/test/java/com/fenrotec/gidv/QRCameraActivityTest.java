/*
 * Builds QRCameraActivity from an intent whose QR_TIMEOUT extra is 5, then advances the looper
 * clock to show that it is still open after 4 s and finished by 6 s, with RESULT_FIRST_USER as the
 * result code. A second instance from the same intent shows that a click on viewIdLowerS0 finishes
 * it at once with RESULT_CANCELED.
 */
package com.fenrotec.gidv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QR camera gives up after its timeout, telling the scan page so; cancel just closes it. */
@RunWith(RobolectricTestRunner.class)
public class QRCameraActivityTest {
    @Test
    public void timeoutReportsFirstUserAndCancelReportsCanceled() {
        Intent intent = new Intent().putExtra("QR_TIMEOUT", 5);
        QRCameraActivity timed = Robolectric.buildActivity(QRCameraActivity.class, intent).setup().get();
        // Four seconds is under the timeout of 5, so the activity must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(timed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(timed.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(timed).getResultCode());

        // A new instance is needed because the first one has already finished.
        QRCameraActivity cancelled = Robolectric.buildActivity(QRCameraActivity.class, intent).setup().get();
        cancelled.findViewById(app.ui.ViewIds.viewIdLowerS0).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
