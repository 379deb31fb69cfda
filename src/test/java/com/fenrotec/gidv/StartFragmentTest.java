package com.fenrotec.gidv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrotec.appbase.restapi.RestClient;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.fragments.RootCheck;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A failed Play Integrity request starts again after 1 s, then 2 s or the cap if less; then the start goes on without a token. */
@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {
    // Takes the requests and never answers: the start stays on page 0.
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The next start call (GET or POST init/) made once the clock has run on that long; telemetry posts aside. */
    private String nextStartCallAfter(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (RecordedRequest request; (request = server.takeRequest(2, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith("/init/")) return request.getMethod() + " init";
        }
        return null;
    }

    @Test
    public void integrityRetriesBackOffThenCompleteWithoutAToken() throws Exception {
        server.start();
        RestClient.setup(RootCheck.paths, server.url("/").toString(), MainActivity.class);
        PagesTest.onWifi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("GET init", nextStartCallAfter(0));
        StartFragment page = (StartFragment) activity.getSupportFragmentManager().findFragmentById(app.fragments.ViewIds.titleText);

        // Two attempts, no random part (ceiling 1), a 1.5 s cap.
        StartFragment.IntegrityRetry retry = page.new IntegrityRetry(activity, 2, 0, 1, 1500);
        retry.onFailure(new Exception("no Play services"));
        assertNull(nextStartCallAfter(999));
        assertEquals("GET init", nextStartCallAfter(1));
        retry.onFailure(new Exception("no Play services"));
        assertNull(nextStartCallAfter(1499));
        assertEquals("GET init", nextStartCallAfter(1));
        retry.onFailure(new Exception("no Play services"));
        assertEquals("POST init", nextStartCallAfter(0));
    }

    @Test
    public void anIntegrityFailureAfterThePageStoppedStartsNoSecondFlow() throws Exception {
        server.start();
        RestClient.setup(RootCheck.paths, server.url("/").toString(), MainActivity.class);
        PagesTest.onWifi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("GET init", nextStartCallAfter(0));
        StartFragment page = (StartFragment) activity.getSupportFragmentManager().findFragmentById(app.fragments.ViewIds.titleText);

        // The token request was in flight when the page stopped, which cancels its retry.
        StartFragment.IntegrityRetry retry = page.new IntegrityRetry(activity, 2, 0, 1, 1500);
        retry.cancel();
        retry.onFailure(new Exception("no Play services"));
        assertNull(nextStartCallAfter(2000));
    }
}
