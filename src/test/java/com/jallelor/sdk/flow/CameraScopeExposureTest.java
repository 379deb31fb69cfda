/*
 * Checks two paths through CameraPreviewScope. Exposure results sent to a CameraStateCollector
 * come back as camera events, and a started preview reports its focal length and size. JUnit
 * builds a fresh instance per test, so each test gets its own scope and flows, and the @After
 * method stops that scope. Events are observed by scanning the events flow's replay cache, not by
 * collecting it.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.util.Size;

import com.jallelor.sdk.cameray.Camera2;
import com.jallelor.sdk.capture.CameraEvent;
import com.jallelor.sdk.components.CameraSource;
import com.jallelor.sdk.frame.ExposureResult;
import com.jallelor.sdk.options.CameraOptions;
import com.jallelor.sdk.scan.ScanRequest;
import com.jallelor.sdk.utils.FlowPayload;

import java.util.List;
import java.util.function.Predicate;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScopeExposureTest {
    /**
     * Does nothing, since these tests look only at camera events and preview sizes.
     */
    private final CameraSource source = new CameraSource() {
        public float getFrameRate() { return 0; }
        public Object emitFrame(FlowPayload payload, Continuation<? super Unit> c) { return Unit.INSTANCE; }
        public void configure(Camera2 camera) { }
        public void setPreviewSizes(List<Size> list) { }
        public FlowPayload getMeasurement() { return null; }
    };
    private final MutableSharedFlow<CameraEvent> events = shared();
    private final MutableSharedFlow<SurfaceTexture> textures = shared();
    /**
     * Built during field initialisation, so the scope already exists when a test method starts;
     * its other flows are not observed.
     */
    private final CameraPreviewScope scope = new CameraPreviewScope(RuntimeEnvironment.getApplication(), StateFlowKt.MutableStateFlow(null),
            StateFlowKt.MutableStateFlow(null), shared(), events, shared(), source, StateFlowKt.MutableStateFlow(null), textures, shared(),
            new CameraOptions(), new ScanRequest.ScanRequestBuilder("Face", "Hold still", "").build(), Dispatchers.getDefault());

    private static <T> MutableSharedFlow<T> shared() {
        // A replay of 16 lets awaitEvent see events sent before it looks, and DROP_OLDEST keeps
        // tryEmit from failing.
        return SharedFlowKt.MutableSharedFlow(16, 16, BufferOverflow.DROP_OLDEST);
    }

    /**
     * Scans the whole replay cache up to 50 times, 100 ms apart, and returns the first matching
     * event, so an older match wins over a newer one. After about five seconds it fails the test.
     */
    private CameraEvent awaitEvent(Predicate<CameraEvent> wanted) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (CameraEvent event : events.getReplayCache()) {
                if (wanted.test(event)) return event;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such camera event");
    }

    @After
    public void stop() {
        scope.stop();
    }

    /** The analysis's exposure lock reaches the camera, whose change comes back as a camera event; a lighting failure as a camera error. */
    @Test
    public void exposureResultsGoToTheCameraAndBackAsEvents() throws Exception {
        MutableSharedFlow<ExposureResult> results = shared();
        // The collection is launched in the scope under test, and the same scope is handed to the
        // collector as its target.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, c) -> results.collect(new CameraStateCollector(scope), c));
        // The results flow replays, so this value reaches the collector even if it subscribes
        // after the emit.
        results.tryEmit(new ExposureResult.ExposureLocked(true));
        assertTrue(((CameraEvent.ExposureLockChanged) awaitEvent(e -> e instanceof CameraEvent.ExposureLockChanged)).isLocked());

        IllegalStateException failure = new IllegalStateException("model");
        results.tryEmit(new ExposureResult.LightingError(failure));
        CameraEvent.ErrorEvent error = (CameraEvent.ErrorEvent) awaitEvent(e -> e instanceof CameraEvent.ErrorEvent);
        // The lighting failure arrives wrapped: the event's exception carries a fixed message,
        // with the original failure as its cause, compared by identity.
        assertSame(failure, error.getException().getCause());
        assertEquals("The camera could not be used", error.getException().getMessage());
    }

    /** A started preview hands on its size, and its lens's focal length to the face analysis. */
    @Test
    public void previewReportsItsSizeAndFocalLength() throws Exception {
        // The preview starts only once a surface arrives, and the focal-length event follows from
        // that start.
        textures.tryEmit(new SurfaceTexture(0));
        CameraEvent focal = awaitEvent(e -> e instanceof CameraEvent.SetFocalLength);
        assertEquals(4.0f, ((CameraEvent.SetFocalLength) focal).getFocalLength(), 0);
        // The size is read from the scope's own preview-size flow, which replays it.
        assertEquals(new Size(120, 160), scope.getPreviewSizes().getReplayCache().get(0));
    }
}
