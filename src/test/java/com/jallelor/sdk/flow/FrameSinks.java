package com.jallelor.sdk.flow;

import static org.junit.Assert.assertTrue;

import com.jallelor.sdk.cameray.CameraSession;
import com.jallelor.sdk.face.FaceDetector;
import com.jallelor.sdk.frame.FrameSink;

import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/** What the capture processors' tests share: their flows, a camera frame handed to the processor, a wait, the stop. */
final class FrameSinks {
    private FrameSinks() {
    }

    static <T> MutableSharedFlow<T> flow() {
        return SharedFlowKt.MutableSharedFlow(64, 0, BufferOverflow.SUSPEND);
    }

    /** The camera's next frame, as the session hands it to its frame sink. */
    static void frame(FrameSink sink, CameraSession session) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> sink.onCameraFrame(session, c));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Ends the processor (if one was made) and takes the face from the detector stand-in. */
    static void stop(FrameSink sink) {
        FaceDetector.setBox(null);
        if (sink != null) {
            sink.stop();
        }
    }
}
