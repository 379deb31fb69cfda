/*
 * Feeds one face-detector name and one encoder type through their collectors into CameraController
 * and checks the combined debug text it emits. The flow's replay of five keeps each emission, so
 * entry 1 is the text after both collections, with the encoder line first and a null name shown as
 * N/A.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import org.junit.Test;

public class CameraControllerTest {
    /** Each collected name fills its own debug line, and the screen gets all the lines. */
    @Test
    public void namesReachTheDebugText() throws Exception {
        MutableSharedFlow<String> text = SharedFlowKt.MutableSharedFlow(5, 0, BufferOverflow.SUSPEND);
        CameraController controller = new CameraController(text);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> new FaceDetectorNameCollector(controller).invoke(null, c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> new EncoderTypeCollector(controller).invoke("video/avc", c));
        assertEquals("Encoder: video/avc\nFace detector: N/A", text.getReplayCache().get(1));
    }
}
