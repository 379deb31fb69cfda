/*
 * Feeds FaceCaptureController a run of frames over two states and checks that, when the state
 * changes, it hands on the sharpest frame of the finished state. Sharpness comes from pixel
 * contrast: one checkerboard frame stands against flat grey ones.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.jallelor.sdk.ViewStates.AnimationPhase;
import com.jallelor.sdk.booleanstate.HoldCheckpointData;
import com.jallelor.sdk.cameray.CameraSession;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCaptureControllerTest {
    /**
     * A sharp frame alternates white and grey pixels in a checkerboard; the other kind is flat
     * grey, with no edges.
     */
    private static Bitmap frame(boolean sharp) {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                bitmap.setPixel(x, y, sharp && (x + y) % 2 == 0 ? Color.WHITE : Color.GRAY);
            }
        }
        return bitmap;
    }

    /** Each state's segment hands on its sharpest frame once the next state begins. */
    @Test
    public void keepsTheSharpestFrameOfEachState() throws Exception {
        // A replay of 10 lets the test read the handed-on frames from the cache.
        MutableSharedFlow<FaceFrame> results = SharedFlowKt.MutableSharedFlow(10, 0, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
        List<HoldCheckpointData> reports = new ArrayList<>();
        FaceCaptureController controller = new FaceCaptureController(results, reports::add);
        Bitmap blurred = frame(false);
        Bitmap sharp = frame(true);
        CameraSession session = new CameraSession();
        RectF box = new RectF(0, 0, 32, 32);
        // State 1 sees blurred, blurred, sharp, blurred. The first frame of state 2 closes that
        // segment, while state 2's own segment stays open, so exactly one frame is expected.
        for (Object[] step : new Object[][] {{1, blurred}, {1, blurred}, {1, sharp}, {1, blurred}, {2, blurred}}) {
            controller.processFrame(session, (Bitmap) step[1], null, box, AnimationPhase.READY, (Integer) step[0], 3, 30, false, 0);
            // The pause lets each frame be handled before the next arrives.
            Thread.sleep(100);
        }
        for (int i = 0; i < 50 && results.getReplayCache().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, results.getReplayCache().size());
        // assertSame: the very Bitmap passed in is handed on, not a copy.
        assertSame(sharp, results.getReplayCache().get(0).getBitmap());
        controller.stop();
    }
}
