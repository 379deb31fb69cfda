/*
 * Checks that ReportWriter.writeFrameResult puts a FrameResult's metrics, time, state and light
 * level into a JSONObject under short keys. Four rounds alternate every boolean metric between
 * true and false and give each optional metric 0.25.
 */
package com.jallelor.sdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jallelor.sdk.capture.FrameMetrics;
import com.jallelor.sdk.capture.FrameResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportWriterTest {

    /**
     * Distinct numbers 1.5 and 2 to 17 let each key be matched to its argument. flags fills every
     * boolean slot, and optional fills the boxed Double slots except one NaN and one positive
     * infinity.
     */
    private static FrameMetrics metrics(boolean flags, Double optional) {
        return new FrameMetrics(1.5, 2, 3, 4, 5, 6, 7, 8, flags, 9, flags, 10, 11, 12, flags, 13, 14, 15,
                flags, flags, flags, 16, flags, flags, 17,
                optional, Double.NaN, optional, optional, optional, optional, optional,
                optional, optional, optional, optional, optional, optional, Double.POSITIVE_INFINITY);
    }

    @Test
    public void writesTheLuxPacketUnderItsShortKeys() throws Exception {
        for (int i = 0; i < 4; i++) {
            JSONObject json = new JSONObject();
            ReportWriter.writeFrameResult(json, new FrameResult(metrics(i % 2 == 0, 0.25), 1234L + i, "READY", 80f));
            assertEquals(1.5, json.getDouble("F"), 0);
            assertEquals(17, json.getDouble("p"), 0);
            assertEquals(1234L + i, json.getLong("time"));
            assertEquals("READY", json.getString("state"));
            assertEquals(80.0, json.getDouble("sLux"), 0);
            assertEquals(0.25, json.getDouble("sa"), 0);
            // The writer leaves sb and sf out of the JSON even though sa is written.
            assertFalse(json.has("sb"));
            assertFalse(json.has("sf"));
            // Booleans are written as 1.0 or 0.0, so sl is 1.0 in the even rounds and 0.0 in the
            // odd ones.
            assertEquals(i % 2 == 0 ? 1.0 : 0.0, json.getDouble("sl"), 0);
        }
    }
}
