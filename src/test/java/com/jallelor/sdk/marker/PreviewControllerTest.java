/*
 * Drives a ByteMarker activity through PreviewController's static event flows and checks the
 * screen after each group of events. A TOO_FAR target, a brightness event and a ready blur state
 * set the hint text, the window brightness and the debug overlay. An error then replaces the text,
 * and a Done marker stops capture and finishes the activity.
 */
package com.jallelor.sdk.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.jallelor.sdk.frame.BlurModels;
import com.jallelor.sdk.frame.CaptureModels;
import com.jallelor.sdk.frame.TerminalMarkers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewControllerTest {
    @Test
    public void theScreenFollowsTheSession() {
        // setup takes the activity through create, start and resume, so its collectors exist
        // before any event is emitted.
        PreviewController screen = Robolectric.buildActivity(ByteMarker.class).setup().get();
        // The events live in a static field, so emitting here reaches the activity without holding
        // a reference to it.
        PreviewController.Events events = PreviewController.events;

        events.getTargetStates().tryEmit(CaptureModels.TargetState.TOO_FAR);
        events.getSessionEvents().tryEmit(new CaptureModels.SessionEvent.Brightness(0.5));
        events.getBlurStates().tryEmit(new BlurModels.State.Ready(new Rect(1, 1, 5, 5), null, null, null));
        // Robolectric keeps the main looper paused; idling it delivers the emitted events before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Move closer", screen.textView.getText().toString());
        // The event's brightness of 0.5 becomes the window's screenBrightness.
        assertEquals(0.5f, screen.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(View.VISIBLE, screen.getBinding().livenessDebugOverlay.getVisibility());

        events.getErrors().tryEmit(new BlurModels.CaptureError("Too dark"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Too dark", screen.textView.getText().toString());

        events.getMarkers().tryEmit(TerminalMarkers.Done.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.getCaptureState().isActive());
        assertTrue(screen.isFinishing());
    }
}
