/*
 * Builds a CameraPreviewScope with Robolectric native graphics and checks the camera it opens.
 * Construction alone reports a 120x160 preview size, selects the CAMERA2 API and marks the camera
 * open. Emitting a SurfaceTexture then starts frame delivery, seen as a ready flag, a frame with
 * its size, and a session event carrying a bitmap. All output flows replay, so the test reads what
 * was sent afterwards instead of collecting.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.util.Size;

import com.jallelor.sdk.cameray.Camera;
import com.jallelor.sdk.cameray.Camera2;
import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.cameray.CameraParams;
import com.jallelor.sdk.capture.CameraEvent;
import com.jallelor.sdk.components.CameraSource;
import com.jallelor.sdk.options.CameraOptions;
import com.jallelor.sdk.scan.ScanRequest;
import com.jallelor.sdk.utils.FlowPayload;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPreviewScopeTest {
    /**
     * A one-slot array the anonymous source writes into, holding the first size passed to
     * setPreviewSizes.
     */
    private Size[] sizes = new Size[1];

    /**
     * A minimal CameraSource: emitFrame completes at once without suspending, and only
     * setPreviewSizes keeps anything.
     */
    private final CameraSource source = new CameraSource() {
        public float getFrameRate() { return 0; }
        public Object emitFrame(FlowPayload payload, Continuation<? super Unit> c) { return Unit.INSTANCE; }
        public void configure(Camera2 camera) { }
        public void setPreviewSizes(List<Size> list) { sizes[0] = list.get(0); }
        public FlowPayload getMeasurement() { return null; }
    };

    private static <T> MutableSharedFlow<T> shared() {
        // A replay of 10 plus 10 buffered slots with DROP_OLDEST means tryEmit never fails, and
        // the last ten values stay readable.
        return SharedFlowKt.MutableSharedFlow(10, 10, BufferOverflow.DROP_OLDEST);
    }

    /** A preview surface starts the camera: it reports its size, then hands on the image file's frames. */
    @Test
    public void cameraStandInDeliversTheImageFileAsFrames() throws Exception {
        MutableStateFlow<Camera.CameraState> state = StateFlowKt.MutableStateFlow(null);
        MutableStateFlow<CameraParams> info = StateFlowKt.MutableStateFlow(null);
        MutableStateFlow<Camera2> api = StateFlowKt.MutableStateFlow(null);
        MutableSharedFlow<CameraEvent> events = shared();
        MutableSharedFlow<Boolean> ready = shared();
        MutableSharedFlow<SurfaceTexture> textures = shared();
        MutableSharedFlow<Pair<CameraFrame, Size>> frames = shared();
        ScanRequest request = new ScanRequest.ScanRequestBuilder("Face", "Hold still", "").build();
        CameraPreviewScope scope = new CameraPreviewScope(RuntimeEnvironment.getApplication(), state, info, shared(), events,
                ready, source, api, textures, frames, new CameraOptions(), request, Dispatchers.getDefault());
        // These three hold as soon as the constructor returns, before any surface exists, so the
        // scope opens the camera while it is built.
        assertEquals(new Size(120, 160), sizes[0]);
        assertEquals(Camera2.CAMERA2, api.getValue());
        assertEquals(Camera.CameraState.OPEN, state.getValue());

        // A surface arriving on this flow is what starts frames; until then no SessionEvent is
        // sent.
        textures.tryEmit(new SurfaceTexture(0));
        // Waits up to 50 × 100 ms for the first SessionEvent, since frames come from the scope's
        // own coroutines.
        for (int i = 0; i < 50 && events.getReplayCache().stream().noneMatch(e -> e instanceof CameraEvent.SessionEvent); i++) {
            Thread.sleep(100);
        }
        assertEquals(Boolean.TRUE, ready.getReplayCache().get(0));
        // The delivered frame's size matches the preview size reported at construction, and the
        // bitmap's width of 120 matches it too.
        assertEquals(new Size(120, 160), frames.getReplayCache().get(0).getSecond());
        CameraEvent frame = events.getReplayCache().stream().filter(e -> e instanceof CameraEvent.SessionEvent).findFirst().get();
        assertTrue(frame instanceof CameraEvent.SessionEvent);
        assertNotNull(((CameraEvent.SessionEvent) frame).getSession().getBitmap());
        assertEquals(120, ((CameraEvent.SessionEvent) frame).getSession().getBitmap().getWidth());
        // Stops the scope so its frame delivery does not outlive the test.
        scope.stop();
    }
}
