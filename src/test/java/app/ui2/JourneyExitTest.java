/*
 * Drives TestHost to its two early endings and reads the result code from the activity's shadow. A
 * back press confirmed with the dialog's positive button finishes with 116 and sends the
 * application-exiting local broadcast. A session timeout of 2 followed by three minutes of
 * main-looper time finishes with 105.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** How a journey ends early: the user confirms closing (116), or the session times out (105). */
@RunWith(RobolectricTestRunner.class)
public class JourneyExitTest {

    @Test
    public void confirmedBackClosesWith116() throws Exception {
        TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
        // A one-element array lets the anonymous receiver set a flag the test reads later, because
        // captured locals must be effectively final.
        final boolean[] exiting = new boolean[1];
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exiting[0] = true;
            }
        }, new IntentFilter("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING"));

        host.onBackPressed();
        TestHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advancing the looper by a simulated second runs whatever the click scheduled within that
        // time, before finishing is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(host.isFinishing());
        assertEquals(116, Shadows.shadowOf(host).getResultCode());
        assertTrue(exiting[0]);
    }

    @Test
    public void sessionTimeoutEndsWith105() throws Exception {
        TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
        // idleFor runs every task due within three simulated minutes, so the timer fires without
        // any real waiting.
        host.setSessionTimeout(2);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        assertTrue(host.isFinishing());
        assertEquals(105, Shadows.shadowOf(host).getResultCode());
    }
}
