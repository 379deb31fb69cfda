/*
 * Checks that NavigationLogQueue holds page entries back while the activity has no session, then
 * sends every queued entry in one request once a session id is set. RestClient is pointed at a
 * MockWebServer, and a Robolectric activity supplies the appSettings that decide whether a flush
 * can send. The recorded request must carry the session id in its path and both view names in its
 * body.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.restapi.RestClient;
import com.fenrotec.appbase.restapi.RestClientTest;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Page entries wait in the queue until a session exists, then go out in one batch. */
@RunWith(RobolectricTestRunner.class)
public class NavigationLogQueueTest {
    @Test
    public void flushSendsQueuedEntriesOnceThereIsASession() throws Exception {
        MockWebServer server = new MockWebServer();
        // One response is queued, for the single batched request the test expects.
        server.enqueue(new MockResponse().setResponseCode(200));
        server.start();
        try {
            RestClient.setup(new String[0], server.url("/").toString(), RestClientTest.TestActivity.class);
            RestClientTest.TestActivity activity =
                    Robolectric.buildActivity(RestClientTest.TestActivity.class).setup().get();
            NavigationLogQueue queue = NavigationLogQueue.getInstance();

            // The activity has no appSettings yet, so this flush has no session id, must keep the
            // entry queued and must make no request.
            queue.addNavigation("Start page", "enter").flush(activity);
            assertEquals(0, server.getRequestCount());

            activity.appSettings = new ApplicationState();
            activity.appSettings.sessionId = "s1";
            queue.addNavigation("Code selector", "enter").flush(activity);

            // With a timeout, takeRequest returns null instead of blocking forever if nothing
            // arrives, and the null check below then fails the test.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/telemetry/navigation?sessionId=s1", request.getPath());
            String body = request.getBody().readUtf8();
            // Both names in one body show that the entry held back earlier went out together with
            // the later one.
            assertTrue(body, body.contains("\"ViewName\":\"Start page\"") && body.contains("\"ViewName\":\"Code selector\""));
        } finally {
            server.shutdown();
        }
    }
}
