/*
 * Checks which screen ActivityRouter opens for a result and when it refuses one. With no
 * SurfaceTexture, LIVENESS on a reverse-landscape session starts NewMarker; with a texture
 * supplied, LIVENESS on a portrait session throws UnsupportedModeException.
 */
package com.jallelor.sdk.marker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;

import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.errors.UnsupportedModeException;
import com.jallelor.sdk.flow.CameraSession;
import com.jallelor.sdk.new_.VerificationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityRouterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static CameraSession session(Orientation orientation) {
        return new CameraSession(new CameraSession.Options(orientation));
    }

    @Test
    public void opensTheScreenOfTheOrientation() {
        new ActivityRouter(app, session(Orientation.REVERSE_LANDSCAPE), null).onResult(VerificationMode.LIVENESS);
        // Robolectric records started activities instead of launching them, so the intent the
        // router sent can be read back here.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMarker.class.getName(), started.getComponent().getClassName());
    }

    @Test(expected = UnsupportedModeException.class)
    public void refusesLivenessOnASuppliedTexture() {
        // The only change from the first test, besides orientation, is the supplied texture, and
        // with it the router throws instead of starting a screen.
        new ActivityRouter(app, session(Orientation.PORTRAIT), new SurfaceTexture(0)).onResult(VerificationMode.LIVENESS);
    }
}
