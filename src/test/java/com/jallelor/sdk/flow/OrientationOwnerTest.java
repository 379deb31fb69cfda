/*
 * Builds an OrientationOwner on Unconfined dispatchers with LIVENESS settings and reads what it
 * publishes from the replay caches of the flows it is given: face status, blur progress samples,
 * screen events, packets and errors. The test writes orientations into one flow and sets
 * FaceDetector's static box before each frame it hands over through FrameSinks.frame. start() must
 * run before frame(); after each test the owner is stopped and the box is cleared.
 */
package com.jallelor.sdk.flow;

import static com.jallelor.sdk.flow.FrameSinks.await;
import static com.jallelor.sdk.flow.FrameSinks.flow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Size;

import com.jallelor.sdk.cameray.CameraController;
import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.cameray.CameraSession;
import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.components.FaceSession;
import com.jallelor.sdk.core.exception.InvalidOptionsException;
import com.jallelor.sdk.face.FaceDetector;
import com.jallelor.sdk.frame.BlurModels;
import com.jallelor.sdk.frame.CaptureModels;
import com.jallelor.sdk.frame.ErrorWrapper;
import com.jallelor.sdk.frame.Packet;
import com.jallelor.sdk.frame.SessionTag;
import com.jallelor.sdk.frame.status.CaptureEvent;
import com.jallelor.sdk.frame.status.FaceStatus;
import com.jallelor.sdk.new_.SessionSettings;
import com.jallelor.sdk.new_.VerificationMode;


import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The LA scan's processor: the portrait-only check, and the face placed on each frame. */
@RunWith(RobolectricTestRunner.class)
public class OrientationOwnerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MutableSharedFlow<Orientation> orientations = flow();
    /**
     * Starts at NO_FACE, so a later TOO_FAR or READY shows a frame was placed.
     */
    private final MutableStateFlow<FaceStatus> faces = StateFlowKt.MutableStateFlow(FaceStatus.NO_FACE);
    private final MutableSharedFlow<BlurModels.BlurSample> progress = flow();
    private final MutableSharedFlow<CaptureEvent> screen = flow();
    private final MutableSharedFlow<Packet> packets = flow();
    private final MutableSharedFlow<ErrorWrapper> errors = flow();
    private OrientationOwner owner;

    private OrientationOwner start() {
        // submitMetrics returns Unit.INSTANCE at once, completing the suspend call without
        // suspending.
        FaceSession faceSession = new FaceSession() {
            public void onCreated() { }
            public void onFrame() { }
            public void onFaceFound() { }
            public Object submitMetrics(long frameTimestamp, long detectTime, Continuation<? super Unit> c) { return Unit.INSTANCE; }
        };
        SessionTag sensor = new SessionTag() {
            public CoroutineContext getCoroutineContext() { return EmptyCoroutineContext.INSTANCE; }
            public void stop() { }
        };
        // A 100×100 size, the same as the test's frame bitmap; this one flow is passed in two
        // places, as is the portrait flow below.
        MutableStateFlow<Size> sizes = StateFlowKt.MutableStateFlow(new Size(100, 100));
        MutableStateFlow<Orientation> portrait = StateFlowKt.MutableStateFlow(Orientation.PORTRAIT);
        // The time limit is 60 000 ms, and the capture controller's consumer does nothing with its
        // data.
        owner = new OrientationOwner(app, new CameraFrame(CameraController.FRONT, 4f),
                new SessionSettings(null, "", VerificationMode.LIVENESS), new FaceFeatureProcessor(faceSession, Dispatchers.getUnconfined()),
                StateFlowKt.MutableStateFlow(null), flow(), sizes, faces, screen, progress, sizes, orientations, portrait, portrait,
                flow(), flow(), packets, errors, StateFlowKt.MutableStateFlow(60_000L), flow(),
                new SensorSampler(sensor, flow(), StateFlowKt.MutableStateFlow(0L), Dispatchers.getUnconfined()),
                new FaceCaptureController(flow(), data -> { }), Dispatchers.getUnconfined());
        return owner;
    }

    private void frame(CameraSession session) throws InterruptedException {
        FrameSinks.frame(owner, session);
    }

    @After
    public void stop() {
        FrameSinks.stop(owner);
    }

    /** The scan runs in portrait only: any other turn of the screen ends it with invalid options. */
    @Test
    public void aTurnFromPortraitIsRefused() throws Exception {
        start();
        // PORTRAIT goes in first and LANDSCAPE second; exactly one error follows, so the portrait
        // value raised none.
        orientations.tryEmit(Orientation.PORTRAIT);
        orientations.tryEmit(Orientation.LANDSCAPE);
        await(() -> !errors.getReplayCache().isEmpty());
        assertEquals(1, errors.getReplayCache().size());
        Exception refused = ((ErrorWrapper.ErrorResult) errors.getReplayCache().get(0)).getException();
        assertTrue(refused instanceof InvalidOptionsException);
        // The message must name LANDSCAPE; passing it as the failure text shows it if it does not.
        assertTrue(refused.getMessage(), refused.getMessage().contains("LANDSCAPE"));
    }

    /** Each frame's face is placed against the frame: too far, then ready, which starts the scan's stages. */
    @Test
    public void theFaceIsPlacedOnEachFrame() throws Exception {
        start();
        // A CameraSettings packet for the front camera is published before any frame.
        await(() -> !packets.getReplayCache().isEmpty());
        assertEquals(new Packet.CameraSettings(CameraController.FRONT, 0), packets.getReplayCache().get(0));
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A 20×20 box in the 100×100 frame, 4% of its area, is TOO_FAR; the box below, 50×60 and
        // 30% of the area, is READY.
        FaceDetector.setBox(new RectF(40, 40, 60, 60));
        frame(new CameraSession(frame));
        await(() -> faces.getValue() == FaceStatus.TOO_FAR);
        // The TOO_FAR frame already yields a progress sample of 0.0.
        assertEquals(0.0, progress.getReplayCache().get(0).progress(), 0);
        FaceDetector.setBox(new RectF(25, 20, 75, 80));
        frame(new CameraSession(frame));
        await(() -> faces.getValue() == FaceStatus.READY);
        // After the READY frame, the latest screen event is Blur.Active.
        assertTrue(screen.getReplayCache().get(screen.getReplayCache().size() - 1) instanceof BlurModels.Blur.Active);
        frame(new CameraSession(frame));
        // The third frame brings the third progress sample, 1/3, checked within 1e-9 as a double.
        await(() -> progress.getReplayCache().size() == 3);
        assertEquals(1 / 3.0, progress.getReplayCache().get(2).progress(), 1e-9);
    }
}
