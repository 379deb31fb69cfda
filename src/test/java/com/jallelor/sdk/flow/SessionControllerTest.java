/*
 * Runs a SessionController on Dispatchers.getDefault with a Repository of two processor factories,
 * each recording what it makes in made. It is fed settings and camera state flows, a camera frame
 * flow and a prepare callback. With LIVENESS settings the "la" factory is used, frames reach its
 * processor after reset(), and stop() stops it. A natural filter under GENUINE_PRESENCE_ASSURANCE
 * instead ends in an error and no processor. Results are read by polling, since the controller
 * works on other threads.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.cameray.CameraController;
import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.cameray.CameraSession;
import com.jallelor.sdk.core.exception.InvalidOptionsException;
import com.jallelor.sdk.data.Repository;
import com.jallelor.sdk.frame.ErrorWrapper;
import com.jallelor.sdk.frame.FrameSink;
import com.jallelor.sdk.new_.SessionSettings;
import com.jallelor.sdk.new_.VerificationMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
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

@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {
    /** A capture processor that keeps what it is given. */
    private static final class Processor implements FrameSink {
        final String kind;
        final List<CameraSession> frames = new ArrayList<>();
        boolean stopped;

        Processor(String kind) { this.kind = kind; }
        public int getFrameCount() { return frames.size(); }
        public Object onCameraFrame(CameraSession frame, Continuation<? super Unit> c) { frames.add(frame); return Unit.INSTANCE; }
        public CoroutineContext getCoroutineContext() { return EmptyCoroutineContext.INSTANCE; }
        public void stop() { stopped = true; }
    }

    private final List<Processor> made = new ArrayList<>();
    /**
     * Settings and camera start null; the processor is made only once both are set.
     */
    private final MutableStateFlow<SessionSettings> settings = StateFlowKt.MutableStateFlow(null);
    private final MutableStateFlow<CameraFrame> camera = StateFlowKt.MutableStateFlow(null);
    /**
     * No replay and 8 extra slots: a frame emitted while nothing collects is dropped, which is why
     * the first test emits again on every poll.
     */
    private final MutableSharedFlow<CameraSession> frames = SharedFlowKt.MutableSharedFlow(0, 8, BufferOverflow.SUSPEND);
    private final MutableSharedFlow<ErrorWrapper> errors = SharedFlowKt.MutableSharedFlow(4, 4, BufferOverflow.DROP_OLDEST);
    /**
     * Counts calls to the prepare callback passed below.
     */
    private final int[] prepared = new int[1];

    /**
     * The type is written in full because CameraSession is imported from cameray; both factories
     * ignore their arguments and add a fresh Processor of their kind.
     */
    private SessionController controller(com.jallelor.sdk.flow.CameraSession options) {
        Repository repository = new Repository((lens, given) -> add(new Processor("gpa")), (lens, given) -> add(new Processor("la")));
        return new SessionController(RuntimeEnvironment.getApplication(), repository, options, settings, camera, frames, errors,
                () -> prepared[0]++, Dispatchers.getDefault());
    }

    private Processor add(Processor processor) {
        made.add(processor);
        return processor;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /** Once camera and settings are there the session's processor is made; from the stream's start the camera's frames go to it. */
    @Test
    public void framesGoToTheProcessorForTheSessionsAssurance() throws Exception {
        SessionController controller = controller(new com.jallelor.sdk.flow.CameraSession());
        settings.setValue(new SessionSettings(null, "", VerificationMode.LIVENESS));
        camera.setValue(new CameraFrame(CameraController.FRONT, 4f));
        await(() -> made.size() == 1);
        assertEquals("la", made.get(0).kind);

        controller.reset();
        // reset() runs the prepare callback exactly once.
        assertEquals(1, prepared[0]);
        CameraSession frame = new CameraSession(null);
        // The frame is emitted again on each poll, so one sent before the controller collects is
        // not lost for good; the processor's list is read only after tryEmit returns true.
        await(() -> frames.tryEmit(frame) && !made.get(0).frames.isEmpty());
        assertEquals(frame, made.get(0).frames.get(0));
        controller.stop();
        // Stopping the controller stops the processor it made.
        assertTrue(made.get(0).stopped);
    }

    /** The natural filter can't be had with genuine presence assurance: the session fails on the options. */
    @Test
    public void naturalFilterIsRefusedForGpa() throws Exception {
        com.jallelor.sdk.flow.CameraSession options = new com.jallelor.sdk.flow.CameraSession();
        // A NaturalFilter with BlurMode.CLEAR, set on the options before the controller is built.
        options.setFilter(new JalleLor.Options.Filter.NaturalFilter(com.jallelor.sdk.flow.CameraSession.BlurMode.CLEAR));
        SessionController controller = controller(options);
        settings.setValue(new SessionSettings(null, "", VerificationMode.GENUINE_PRESENCE_ASSURANCE));
        camera.setValue(new CameraFrame(CameraController.FRONT, 4f));
        await(() -> !errors.getReplayCache().isEmpty());
        ErrorWrapper.ErrorResult error = (ErrorWrapper.ErrorResult) errors.getReplayCache().get(0);
        assertTrue(error.getException() instanceof InvalidOptionsException);
        // By the time the error appears, no processor has been made.
        assertTrue(made.isEmpty());
        controller.stop();
    }
}
