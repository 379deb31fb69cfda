/*
 * Checks that the app log respects the session's mode. A TestHost runs under Robolectric with a
 * RecordingServer answering the AppLog.svc path and the mode set to 2. One report is made at level
 * 3 and one at level 2, and only the level-2 text may arrive.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvenix.wrcore.restapi.RecordingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui2.TestHost;

/** The app log is posted to AppLog.svc only for levels up to the session's mode. */
@RunWith(RobolectricTestRunner.class)
public class AppLogLevelTest {

    @Test
    public void onlyLevelsWithinTheModeArePosted() throws Exception {
        try (RecordingServer server = new RecordingServer("/v5/AppLog.svc/", "{}")) {
            TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
            host.setTravellerId("t-1");
            host.getState().mode = 2;

            // The level-3 report goes first, so if it were posted it would reach the server no
            // later than the level-2 one.
            host.reportLevel3("phase", "level three");
            host.reportLevel2("phase", "level two");
            // Idles the main looper until the first request arrives, giving up after 200 turns.
            for (int i = 0; i < 200 && server.requests.isEmpty(); i++) {
                TestHost.idle();
            }
            // Ten more turns leave time for a second, unwanted post to land, so the count of one
            // below proves that the level-3 report was dropped.
            for (int i = 0; i < 10; i++) {
                TestHost.idle();
            }
            assertEquals(server.requests.toString(), 1, server.requests.size());
            assertTrue(server.requests.get(0), server.requests.get(0).contains("level two"));
        }
    }
}
