/*
 * Sends a DTC payload to decodeDTC against a local server answering STO.svc/decode with a fixed
 * body, and turns the single callback into a string for comparison. A successful answer surfaces
 * as the MRZ and photo joined by a bar, a refusal as the error code.
 */
package com.solvenix.wrdtc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.solvenix.wrcore.restapi.RecordingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** DTC decoding through STO.svc/decode: a decoded credential reaches the host, a refused one gives 109. */
@RunWith(RobolectricTestRunner.class)
public class WRDTCTest {

    /**
     * A new server per call; try-with-resources closes it after the outcome is read.
     */
    private static String decode(String answer) throws Exception {
        try (RecordingServer server = new RecordingServer("/v5/STO.svc/decode", answer)) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final String[] outcome = new String[1];
            WRDTC.decodeDTC(activity, "ZHRj", server.url(), new WRDTC.WRDTCComplete() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    outcome[0] = "error=" + errorCode;
                }

                @Override
                public void onSuccess(DecodedDTC result) {
                    outcome[0] = result.MRZ + "|" + result.Photo;
                }
            });
            // At most 200 rounds of 25 ms, idling the main looper so the callback posted there
            // runs.
            for (int i = 0; i < 200 && outcome[0] == null; i++) {
                Thread.sleep(25);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            return outcome[0];
        }
    }

    @Test
    public void decodedDtcReachesTheHost() throws Exception {
        // DTCMrz and DTCPhoto from the answer arrive as the result's MRZ and Photo.
        assertEquals("P<UTODOE|cGhvdG8=", decode("{\"DecodeDTCSuccessful\":true,\"DTCMrz\":\"P<UTODOE\",\"DTCPhoto\":\"cGhvdG8=\"}"));
        // DecodeDTCSuccessful false is reported through onError with code 109.
        assertEquals("error=109", decode("{\"DecodeDTCSuccessful\":false}"));
    }
}
