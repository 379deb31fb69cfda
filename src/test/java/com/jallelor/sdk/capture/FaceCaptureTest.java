/*
 * Builds a FaceCapture whose formulas come from the Settings below, then feeds it one 100 by 100
 * frame with or without a face and checks the AnimationPhase each frame yields. phaseFor wraps a
 * sample in a FaceFeature covering the middle of the frame, or passes null for a frame with no
 * face. The tests also check that FormulaBuilder throws ImageException for an unset variable and
 * that FormulaEvaluator's stable and extended checks change with the times passed in.
 */
package com.jallelor.sdk.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallelor.sdk.ViewStates.AnimationPhase;
import com.jallelor.sdk.cameray.Camera2;
import com.jallelor.sdk.face.model.FaceFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {
    /** Server expressions: "£" is ≥ and "€" is ≤ in the formula language. */
    private static final class Settings implements FormulaSettings {
        public String sampleExpression() { return "a + 1"; }
        public String stableExpression() { return "p > 2"; }
        public String sliceExpression() { return "v"; }
        public String linearExpression() { return "s € 5 | 0"; }
        public String blockedExpression() { return "s < 30 & s > 10 & n £ 1.8"; }
        public String invertedExpression() { return "clamp(s, 0, 150) > 100"; }
        public String gainExpression() { return "1 + 2 * 3 ^ 2 - -1"; }
        public String extendedExpression() { return "(p - 1) * 2 > 5"; }
        public String tcDescription() { return "tc"; }
        public String tfDescription() { return "tf"; }
        public String tbDescription() { return "tb"; }
        public String sdDescription() { return "sd"; }
        public String evDescription() { return "ev"; }
        public String suDescription() { return "su"; }
        public String slDescription() { return "sl"; }
        public String clDescription() { return "cl"; }
    }

    /**
     * JUnit makes a new instance for each test method, so this capture's smoothed values never
     * carry from one test to the next.
     */
    private final FaceCapture capture = new FaceCapture(RuntimeEnvironment.getApplication(), Camera2.CAMERA2,
            new Settings(), null, () -> 3);
    /**
     * The face rectangle 10..90 lies within this frame's 100 by 100 pixels.
     */
    private final Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

    private AnimationPhase phaseFor(Double sample) {
        FaceFeature face = sample == null ? null : new FaceFeature(new RectF(10, 10, 90, 90), sample);
        return capture.analyzeFrame(frame, face).getPhase();
    }

    @Test
    public void formulasPickThePhase() {
        assertEquals(AnimationPhase.TOO_BRIGHT, phaseFor(200.0));
        assertEquals(20.0, capture.getQualityScore(), 0);
        // A frame with no face gives NO_FACE and leaves no preview bitmap.
        assertEquals(AnimationPhase.NO_FACE, phaseFor(null));
        assertNull(capture.getPreviewBitmap());
        assertEquals(AnimationPhase.TOO_FAR, phaseFor(20.0));
        // In this test a no-face frame comes before each later sample; in smoothingAndTimers, two
        // face samples in a row are blended instead.
        phaseFor(null);
        assertEquals(AnimationPhase.READY, phaseFor(40.0));
        phaseFor(null);
        assertEquals(AnimationPhase.TOO_CLOSE, phaseFor(4.0));
    }

    @Test(expected = ImageException.class)
    public void unknownVariableFails() {
        // y is never set, so evaluating the expression throws ImageException instead of returning
        // a value.
        new FormulaBuilder().setVariable("x", 1).evaluate("x + y");
    }

    @Test
    public void smoothingAndTimers() {
        // The first sample is taken as it is; only later samples are blended.
        phaseFor(40.0);
        // The second sample moves "s" by 0.4 towards it: 40 + 0.4 * (240 - 40) = 120.
        assertEquals(AnimationPhase.TOO_BRIGHT, phaseFor(240.0));
        // A separate evaluator with the same Settings, whose supplier gives null.
        FormulaEvaluator evaluator = new FormulaEvaluator(RuntimeEnvironment.getApplication(), new Settings(), () -> null);
        assertEquals(false, evaluator.updateStable(1500));
        // updateStable is false at 1500 and true at 2500, so it turns true somewhere between these
        // two values.
        assertEquals(true, evaluator.updateStable(2500));
        assertEquals(true, evaluator.updateExtended(4000));
    }
}
