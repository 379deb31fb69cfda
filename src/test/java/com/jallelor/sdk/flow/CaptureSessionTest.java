/*
 * Checks that CaptureSession analyses frames only once both server settings and a camera API are
 * present, and that it turns camera events into exposure results. Settings come with formula
 * strings from a proxy, and the camera API is set on a state flow. Exposure results are read back
 * from a replaying flow. Because the session reacts on its own dispatcher, most checks poll with
 * await instead of asserting once.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallelor.sdk.ViewStates.AnimationPhase;
import com.jallelor.sdk.cameray.Camera2;
import com.jallelor.sdk.cameray.CameraParams;
import com.jallelor.sdk.capture.CameraEvent;
import com.jallelor.sdk.capture.FormulaSettings;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.frame.ExposureResult;
import com.jallelor.sdk.new_.SessionSettings;
import com.jallelor.sdk.new_.VerificationMode;
import com.jallelor.sdk.scan.ScanRequest;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureSessionTest {
    /** The server's lighting formulas: too bright above 100; "p" is the seconds since the exposure lock changed. */
    private static final Map<String, String> FORMULAS = Map.of("sampleExpression", "a + 1",
            "stableExpression", "p > 2", "invertedExpression", "s > 100", "extendedExpression", "p > 3");

    private final MutableStateFlow<SessionSettings> settings = StateFlowKt.MutableStateFlow(null);
    private final MutableStateFlow<Camera2> camera = StateFlowKt.MutableStateFlow(null);
    /**
     * A replay of 64 keeps the history of exposure results, so a test can look for any earlier one
     * or for the latest.
     */
    private final MutableSharedFlow<ExposureResult> exposure = SharedFlowKt.MutableSharedFlow(64, 64, BufferOverflow.DROP_OLDEST);
    /**
     * There is no replay, so a camera event sent while nothing collects is dropped. The tests emit
     * such events only after start() has waited for the session.
     */
    private final MutableSharedFlow<CameraEvent> cameraEvents = SharedFlowKt.MutableSharedFlow(0, 8, BufferOverflow.DROP_OLDEST);
    private final CaptureSession session = new CaptureSession(RuntimeEnvironment.getApplication(), settings, exposure, camera,
            cameraEvents, new ScanRequest.ScanRequestBuilder("Face", "Hold still", "").build(), Dispatchers.getDefault());
    private final Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    /**
     * The face spans most of the 100x100 frame, and its 200.0 lies above the 100 of the inverted
     * formula.
     */
    private final FaceFeature face = new FaceFeature(new RectF(10, 10, 90, 90), 200.0);

    private void start(Camera2 api) {
        SessionSettings given = new SessionSettings(null, "", VerificationMode.LIVENESS);
        // Every FormulaSettings method answers with the formula of its own name, or "0" for names
        // not in FORMULAS.
        given.setRetryPolicy((FormulaSettings) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FormulaSettings.class}, (proxy, method, args) -> FORMULAS.getOrDefault(method.getName(), "0")));
        // Settings go in before the camera API. start() then waits until the session exposes a
        // detector before any test sends it frames or events.
        settings.setValue(given);
        camera.setValue(api);
        await(() -> session.getDetector() != null);
    }

    private static void await(BooleanSupplier done) {
        // Checks up to 100 times, 50 ms apart, then asserts once more, so a condition that is
        // never met fails after about five seconds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean exposureHas(ExposureResult result) {
        // contains() uses equals, so a newly built result matches an emitted one of equal value.
        return exposure.getReplayCache().contains(result);
    }

    @After
    public void stop() {
        session.stop();
    }

    /** No analysis before both the camera and the server's settings are there; then each frame gets its phase. */
    @Test
    public void framesAreAnalysedOnceCameraAndSettingsArrive() {
        // Before start() neither settings nor camera are set, so there is no analysis yet.
        assertNull(session.analyzeFrame(frame, face));
        start(Camera2.CAMERA2);
        // With the face present the frame comes out too bright; without a face the phase is
        // NO_FACE.
        assertEquals(AnimationPhase.TOO_BRIGHT, session.analyzeFrame(frame, face).getPhase());
        assertEquals(AnimationPhase.NO_FACE, session.analyzeFrame(frame, null).getPhase());
        assertTrue(session.getMessage().length() > 0);
    }

    /**
     * On the first camera API the camera's exposure lock switches the analysis: while unlocked a frame without a
     * face asks to keep the exposure unlocked; while locked a face ends the wait. A failing camera report comes
     * out as a lighting error.
     */
    @Test
    public void exposureLockFollowsTheCameraAndTheFace() {
        start(Camera2.CAMERA1);
        cameraEvents.tryEmit(new CameraEvent.ExposureLockChanged(true));
        // The lock change arrives asynchronously, so the frame is analysed again on each poll
        // until the session answers; a faceless frame then leads to ExposureLocked(false).
        await(() -> session.analyzeFrame(frame, null) != null);
        await(() -> exposureHas(new ExposureResult.ExposureLocked(false)));

        cameraEvents.tryEmit(new CameraEvent.ExposureLockChanged(false));
        // After the unlock, a frame with a face yields no analysis. The latest exposure result
        // becomes the Unknown singleton, compared by identity.
        await(() -> session.analyzeFrame(frame, face) == null);
        await(() -> exposure.getReplayCache().get(exposure.getReplayCache().size() - 1) == ExposureResult.Unknown.INSTANCE);

        IllegalStateException failure = new IllegalStateException("no exposure values");
        // Every method of this CameraParams throws, so reading the EXIF data fails and the session
        // reports that same exception as a lighting error.
        cameraEvents.tryEmit(new CameraEvent.SetExifData((CameraParams) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CameraParams.class}, (proxy, method, args) -> { throw failure; })));
        await(() -> exposureHas(new ExposureResult.LightingError(failure)));
    }
}
