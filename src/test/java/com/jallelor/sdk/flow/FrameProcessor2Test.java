/*
 * Drives a FrameProcessor2 whose analyzer judges every frame READY, and reads what it publishes
 * from the replay caches of the flows handed to it. Frames go in through FrameSinks.frame, the
 * countdown flow is the only input the tests write, and the state machine is reached through
 * FrameProcessor2.getStateMachine. start() must run before frame(), which uses the processor
 * field. After each test the processor is stopped and FaceDetector's static box is cleared, so a
 * face set in one test can't reach the next.
 */
package com.jallelor.sdk.flow;

import static com.jallelor.sdk.flow.FrameSinks.await;
import static com.jallelor.sdk.flow.FrameSinks.flow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.jallelor.sdk.ViewStates;
import com.jallelor.sdk.cameray.CameraController;
import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.cameray.CameraSession;
import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.capture.FrameMetrics;
import com.jallelor.sdk.components.FaceSession;
import com.jallelor.sdk.face.FaceDetector;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.flow.FrameProcessor2.FlashMode;
import com.jallelor.sdk.frame.CaptureModels;
import com.jallelor.sdk.frame.Command;
import com.jallelor.sdk.frame.ExposureResult;
import com.jallelor.sdk.frame.FrameAnalyzer;
import com.jallelor.sdk.frame.Packet;
import com.jallelor.sdk.new_.SessionSettings;
import com.jallelor.sdk.new_.VerificationMode;
import com.jallelor.sdk.sources.CameraSource;
import com.jallelor.sdk.sources.EventSource;

import java.time.Duration;
import java.util.List;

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

/** The GPA capture: its state graph on the camera's frames, and the coloured flash sequence. */
@RunWith(RobolectricTestRunner.class)
public class FrameProcessor2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * GENUINE_PRESENCE_ASSURANCE mode with no config; the countdown test takes each flash's
     * expected colour from its codec list.
     */
    private final SessionSettings settings = new SessionSettings(null, "", VerificationMode.GENUINE_PRESENCE_ASSURANCE);
    private final MutableStateFlow<CaptureModels.TargetState> targets = StateFlowKt.MutableStateFlow(null);
    /**
     * Each flow() replays its last 64 values, which is how the tests read what the processor
     * emitted without subscribing.
     */
    private final MutableSharedFlow<CaptureModels.CountdownEvent> countdown = flow();
    private final MutableSharedFlow<CaptureModels.SessionEvent> sessionEvents = flow();
    private final MutableSharedFlow<FlashMode.FlashEvent> flashes = flow();
    private final MutableSharedFlow<ExposureResult> exposure = flow();
    private final MutableSharedFlow<Packet> packets = flow();
    private final MutableSharedFlow<Command> commands = flow();
    private final MutableStateFlow<Bitmap> bitmaps = StateFlowKt.MutableStateFlow(null);
    /**
     * One bitmap is shared by every camera session and by the analyzer's getBitmap, so assertSame
     * can check which bitmap was published.
     */
    private final Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    private FrameProcessor2 processor;

    /** A GPA capture whose time limit is [timeoutMillis], analysing every face as READY. */
    private FrameProcessor2 start(long timeoutMillis) {
        FrameMetrics metrics = new FrameMetrics(1.5, 2, 3, 4, 5, 6, 7, 8, false, 9, false, 10, 11, 12, false, 13, 14, 15,
                false, false, false, 16, false, false, 17, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        // Ignores its bitmap and face and always answers READY with the metrics above, whose
        // values no test checks.
        FrameAnalyzer analyzer = new FrameAnalyzer() {
            public ViewStates.AnalysisResult analyzeFrame(Bitmap bitmap, FaceFeature face) {
                return new ViewStates.AnalysisResult(ViewStates.AnimationPhase.READY, metrics);
            }
            public Bitmap getBitmap() { return frame; }
            public String getMessage() { return "Hold still"; }
            public Double getQuality() { return 0.8; }
            public float getScore() { return 120f; }
            public CoroutineContext getCoroutineContext() { return EmptyCoroutineContext.INSTANCE; }
            public void stop() { }
        };
        // submitMetrics returns Unit.INSTANCE at once, which from Java completes the suspend call
        // without suspending.
        FaceSession faces = new FaceSession() {
            public void onCreated() { }
            public void onFrame() { }
            public void onFaceFound() { }
            public Object submitMetrics(long frameTimestamp, long detectTime, Continuation<? super Unit> c) { return Unit.INSTANCE; }
        };
        // config() answers 100 and the hold source answers 200; the countdown test advances the
        // main looper by 100 + 5 × 200 = 1100 ms and expects each flash's timeout to be 200.
        CameraSource camera = new CameraSource() {
            public String describe() { return "front camera"; }
            public long config() { return 100; }
        };
        EventSource hold = () -> 200;
        // Unconfined dispatchers run the processor's coroutines on the calling thread; the time
        // limit goes in as a state flow holding timeoutMillis.
        processor = new FrameProcessor2(app, new CameraFrame(CameraController.FRONT, 4f), settings, analyzer, flow(),
                new FaceFeatureProcessor(faces, Dispatchers.getUnconfined()), flow(), targets, countdown, sessionEvents, flashes,
                camera, hold, flow(), StateFlowKt.MutableStateFlow(0), StateFlowKt.MutableStateFlow(Orientation.PORTRAIT),
                flow(), exposure, packets, StateFlowKt.MutableStateFlow(timeoutMillis), commands, flow(), bitmaps,
                Dispatchers.getUnconfined());
        return processor;
    }

    private void frame(CameraSession session) throws InterruptedException {
        FrameSinks.frame(processor, session);
    }

    @After
    public void stop() {
        FrameSinks.stop(processor);
    }

    /** Frames with a face move the screen's target, stay in IdleState, and a flash waits for the screen's countdown. */
    @Test
    public void idleStateShowsTheFaceAndHoldsTheFlash() throws Exception {
        start(60_000);
        FaceDetector.setBox(new RectF(10, 10, 50, 50));
        frame(new CameraSession(frame));
        // After one frame no target is published yet; only the second frame brings READY.
        assertEquals(null, targets.getValue());
        frame(new CameraSession(frame));
        // await polls up to 100 times, 50 ms apart, so it gives up after about 5 s.
        await(() -> targets.getValue() == CaptureModels.TargetState.READY);
        await(() -> packets.getReplayCache().size() == 1);
        assertTrue(packets.getReplayCache().get(0) instanceof Packet.SendLuxData);
        assertEquals(CaptureModels.SessionEvent.Ready.INSTANCE, sessionEvents.getReplayCache().get(0));
        // The cast throws if the first command is not a SendFrame; this first frame goes out as
        // supplementary.
        assertTrue(((Command.SendFrame) commands.getReplayCache().get(0)).isSupplementary());

        // A FlashOff transition before any countdown has ended leaves the machine in IdleState and
        // emits no FlashStart.
        FrameProcessor2.getStateMachine(processor).transition(FlashMode.FlashOff.INSTANCE);
        assertSame(FrameProcessor2.FlowPhase.IdleState.INSTANCE, FrameProcessor2.getStateMachine(processor).getState());
        assertFalse(sessionEvents.getReplayCache().contains(CaptureModels.SessionEvent.FlashStart.INSTANCE));
    }

    /** The screen's countdown's end starts the flash, within the time limit: each colour in turn, then frames under it. */
    @Test
    public void countdownEndRunsTheColouredFlash() throws Exception {
        start(60_000);
        countdown.tryEmit(CaptureModels.CountdownEvent.COUNTDOWN_COMPLETE);
        await(() -> sessionEvents.getReplayCache().contains(CaptureModels.SessionEvent.FlashStart.INSTANCE));
        assertSame(FrameProcessor2.FlowPhase.PhaseExit.INSTANCE, FrameProcessor2.getStateMachine(processor).getState());
        await(() -> exposure.getReplayCache().size() == 2);
        assertEquals(List.of(ExposureResult.Pending.INSTANCE, new ExposureResult.ExposureLocked(true)), exposure.getReplayCache());

        // Robolectric's main looper runs on a paused clock, so the flash steps happen only as
        // idleFor moves it on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + 5 * 200));
        await(() -> flashes.getReplayCache().size() == 5);
        // Flash i takes the colour of codec entry i and progress (i + 1) / 5, so 0.2, 0.4, 0.6,
        // 0.8 and 1.0; only the fifth, i == 4, is intense.
        for (int i = 0; i < 5; i++) {
            FlashMode.FlashEvent flash = flashes.getReplayCache().get(i);
            assertEquals(ContextCompat.getColor(app, settings.getCodec().get(i).colorRes()), flash.getColor());
            assertEquals((i + 1) / 5f, flash.getProgress(), 1e-6);
            assertEquals(200, flash.getTimeoutMs());
            assertEquals(i == 4, flash.getIntense());
        }

        CameraSession flashed = new CameraSession(frame);
        frame(flashed);
        await(() -> !commands.getReplayCache().isEmpty());
        // This is the first command of this test, compared with equals: the same session,
        // non-supplementary, and 5 must all match.
        assertEquals(new Command.SendFrame(flashed, false, 5), commands.getReplayCache().get(0));
        assertSame(frame, bitmaps.getValue());
    }

    /** A SendView side effect hashes as its view state. */
    @Test
    public void sendViewHashesAsItsViewState() {
        // No processor is started here; FrameSinks.stop skips the null it receives.
        FrameProcessor2.FlashUtil.SendView view = new FrameProcessor2.FlashUtil.SendView(CaptureModels.TargetState.READY);
        assertEquals(CaptureModels.TargetState.READY.hashCode(), view.hashCode());
    }
}
