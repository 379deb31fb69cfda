/*
 * Flushes one queued navigation event through a BaseActivity subclass and checks that a
 * RecordingServer receives it on the traveller's TelemetryLog.svc Navigation path. The test also
 * checks that the singleton NavigationLogQueue is empty afterwards. The session must be installed
 * and the traveller id set before flush runs, since the path carries that id.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.solvenix.wrcore.restapi.RecordingServer;
import com.solvenix.wrcore.util.IdvSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.ui2.BaseActivity;

/** Queued navigation events are posted to TelemetryLog.svc for the traveller once flushed. */
@RunWith(RobolectricTestRunner.class)
public class LogQueueFlushTest {
    /**
     * Exists only to reach BaseActivity's setState from the test, which gives the activity a fresh
     * IdvSession.
     */
    public static class Host extends BaseActivity {
        void use(IdvSession session) {
            setState(session);
        }
    }

    @Test
    public void flushPostsTheNavigationBatch() throws Exception {
        try (RecordingServer server = new RecordingServer("/v5/TelemetryLog.svc/", "{}")) {
            ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
            // AppCompat widgets need an AppCompat theme, so the theme is set on the unstarted
            // activity before setup runs onCreate.
            controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            Host host = controller.setup().get();
            host.use(new IdvSession());
            host.setTravellerId("t-1");

            // addNavigationEvent returns the queue itself, so the event is queued and then flushed
            // in one chain.
            NavigationLogQueue.getInstance().addNavigationEvent("Summary", "enter").flush(host);
            // Sleeping 25 ms between idles lets the posting thread make progress while the main
            // looper runs any callbacks it has queued. The loop waits up to about five seconds for
            // the first request.
            for (int i = 0; i < 200 && server.requests.isEmpty(); i++) {
                Thread.sleep(25);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            // A RecordingServer entry is the request path, a space, then the body, so the prefix
            // check pins both the endpoint and the traveller id "t-1".
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/v5/TelemetryLog.svc/Navigation/t-1 "));
            assertTrue(server.requests.get(0), server.requests.get(0).contains("\"ViewName\":\"Summary\""));
            // A successful flush leaves the singleton queue serialising to an empty JSON array, so
            // later tests start without this event.
            assertEquals("[]", NavigationLogQueue.getInstance().toJson());
        }
    }
}
