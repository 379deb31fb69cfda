/*
 * Runs FaceFeatureProcessor over one frame twice, first without and then with a face box set on
 * FaceDetector, and records the FaceSession callbacks in order. Each extraction reports a frame,
 * then a face if one was found, then its metrics.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallelor.sdk.components.FaceSession;
import com.jallelor.sdk.face.FaceDetector;
import com.jallelor.sdk.face.model.FaceFeature;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceFeatureProcessorTest {
    /**
     * Callback names in call order, checked as a whole at the end.
     */
    private final List<String> calls = new ArrayList<>();

    private final FaceSession session = new FaceSession() {
        public void onCreated() { calls.add("created"); }
        public void onFrame() { calls.add("frame"); }
        public void onFaceFound() { calls.add("face"); }
        public Object submitMetrics(long frameTimestamp, long detectTime, Continuation<? super Unit> c) {
            calls.add("metrics");
            return Unit.INSTANCE;
        }
    };

    @After
    public void noFace() {
        // The box is set through a static method, so it is cleared after each test to keep it from
        // reaching others.
        FaceDetector.setBox(null);
    }

    /** Each frame goes through the detector; a found face is reported before the frame's metrics. */
    @Test
    public void framesGoThroughTheDetectorWithTheirMetrics() throws Exception {
        FaceFeatureProcessor processor = new FaceFeatureProcessor(session, Dispatchers.getDefault());
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        FaceFeature none = (FaceFeature) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> processor.extractFeature(frame, c));
        assertNull(none);
        // With a box set, the detector reports a face whose bounds equal that box.
        FaceDetector.setBox(new RectF(10, 12, 50, 60));
        FaceFeature face = (FaceFeature) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> processor.extractFeature(frame, c));
        assertEquals(new RectF(10, 12, 50, 60), face.getBounds());
        // "created" appears once, ahead of the first frame. Metrics are sent for the faceless
        // frame too, and "face" sits between "frame" and "metrics".
        assertEquals(List.of("created", "frame", "metrics", "frame", "face", "metrics"), calls);
        processor.stop();
    }
}
