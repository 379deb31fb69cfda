/*
 * Drives EventReporter through its inputs (config refresh, face-session callbacks, sent-byte
 * events and a hold checkpoint) and checks the JSON reports it builds for the connected and
 * streamed events. getConfig() hands out the same inputs the reporter reads from, so what the test
 * feeds in shows up in the reports. A report for a given reason is produced once, and asking again
 * yields null.
 */
package com.jallelor.sdk.collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallelor.sdk.SdkProvider;
import com.jallelor.sdk.booleanstate.HoldCheckpointData;
import com.jallelor.sdk.components.ComponentProvider;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void reportsEachEventOnceWithTheMetricsCollectedSoFar() throws Exception {
        // The flag is static, so it is set here instead of being left to whatever an earlier test
        // wrote; the connected report then carries is_callback false.
        SdkProvider.launchedByCallback = false;
        EventReporter reporter = new EventReporter(RuntimeEnvironment.getApplication());
        ComponentProvider inputs = reporter.getConfig();
        inputs.getConfigSource().refresh();
        inputs.getFaceSession().onCreated();
        for (long frame = 0; frame < 3; frame++) {
            // Frames sit 100 ms apart (1000, 1100, 1200), which the report turns into 10 fps; each
            // takes 20 ms to detect, the expected mean.
            long time = 1000 + frame * 100;
            inputs.getFaceSession().onFrame();
            // The first frame finds no face, so two of three succeed, giving fd_success_rate 2/3.
            if (frame > 0) inputs.getFaceSession().onFaceFound();
            // submitMetrics is a suspend function, so runBlocking drives it to completion before
            // the next frame starts.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> inputs.getFaceSession().submitMetrics(time, 20, continuation));
        }
        // The two sends add up to the 150 total_sent_bytes expected below.
        inputs.getEventSink().dispatchEvent(120);
        inputs.getEventSink().dispatchEvent(30);

        JSONObject connected = reporter.onFrame(CancelReason.Connected);
        assertEquals("connected", connected.getString("event_type"));
        assertEquals(3, connected.getInt("total_frame_count"));
        assertEquals(10.0, connected.getDouble("fps"), 1e-9);
        assertEquals(20.0, connected.getDouble("fd_mean_detect_time"), 1e-9);
        assertEquals(2.0 / 3, connected.getDouble("fd_success_rate"), 1e-9);
        assertTrue(connected.getBoolean("fd_initialized"));
        assertFalse(connected.getBoolean("encoder_initialized"));
        assertTrue(connected.has("fd_timestamp"));
        assertEquals(150, connected.getLong("total_sent_bytes"));
        assertFalse(connected.getBoolean("is_callback"));
        assertFalse(connected.has("stacktrace"));
        assertFalse(connected.has("authentication_capture_time"));
        // A second connected report is null, since each event is reported once.
        assertNull(reporter.onFrame(CancelReason.Connected));

        // Of the checkpoint's values, the second (5) shows up as best_frame and the last (0.75) as
        // blur_score_best_frame.
        inputs.getRequestSink().send(new HoldCheckpointData(8, 5, 4, 2, 0.25, 0.75));
        JSONObject streamed = reporter.onFrame(CancelReason.Streamed);
        assertEquals(5, streamed.getJSONObject("hold").getInt("best_frame"));
        assertEquals(0.75, streamed.getJSONObject("hold").getDouble("blur_score_best_frame"), 1e-9);
        // Only the streamed report carries the capture time and a stack trace, and it leaves
        // is_callback out.
        assertTrue(streamed.getLong("authentication_capture_time") >= 0);
        assertTrue(streamed.getJSONArray("stacktrace").length() > 0);
        assertFalse(streamed.has("is_callback"));
    }
}
