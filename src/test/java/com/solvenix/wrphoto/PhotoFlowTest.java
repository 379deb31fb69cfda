/*
 * Runs the selfie step from its instruction fragment to the review page against a local server
 * answering Selfie.svc. Configs turning off the background and lighting guidelines are loaded
 * first, then the flow's first fragment is shown, a captured image is set, and a camera result is
 * delivered to the fragment. The test idles until the fragment helper reports request code 403 and
 * checks what the server received.
 */
package com.solvenix.wrphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.solvenix.wrcore.restapi.RecordingServer;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui2.TestHost;
import app.ui2.BaseFragment;

/** The selfie step: the camera's photo is sent to Selfie.svc and the accepted photo opens the review page (403). */
@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {
    @Test
    public void acceptedSelfieOpensTheReview() throws Exception {
        // Answers every path under /v5/Selfie.svc/ with a SelfiePhoto, which the flow takes as
        // accepted.
        try (RecordingServer server = new RecordingServer("/v5/Selfie.svc/", "{\"SelfiePhoto\":\"cGhvdG8=\"}")) {
            // Must be loaded before PhotoFlow.start so the flow sees both guideline settings as
            // false.
            ConfigManager.getInstance().load(new Gson().fromJson("{\"Configs\":[{\"Key\":\"ShowPhotoBackgroundGuidelines\",\"Value\":false},"
                    + "{\"Key\":\"ShowPhotoLightingGuidelines\",\"Value\":false}]}", UserJourneyApi.UserJourneyContext.class).Configs);
            TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
            IdvSession session = host.getState();

            // An empty completion callback, since the test stops at the review page.
            BaseFragment instructions = PhotoFlow.start(host, session, () -> { });
            host.getFragmentHelper().showFragment(instructions, 400, "Selfie", false);
            TestHost.idle();

            // The captured image is set before the result is delivered, as the fragment reads it
            // on that result.
            WRCameraXActivity.setCapturedImage("c2VsZmll");
            // Request code 1 with RESULT_OK and the CameraId and LogMessage extras that a camera
            // result carries.
            instructions.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("CameraId", 1).putExtra("LogMessage", "taken"));
            // At most 200 idles, stopping as soon as the helper shows the review page's code 403.
            for (int i = 0; i < 200 && host.getFragmentHelper().getRequestCode() != 403; i++) {
                TestHost.idle();
            }
            assertEquals(403, host.getFragmentHelper().getRequestCode());
            // The first request went to Selfie.svc under t-1 and its body holds the captured
            // image.
            assertTrue(server.requests.toString(), server.requests.get(0).startsWith("/v5/Selfie.svc/t-1 "));
            assertTrue(server.requests.toString(), server.requests.get(0).contains("c2VsZmll"));
        }
    }
}
