/*
 * Checks the numbers that three blur and crop helpers derive: RingShape's radii from a 300 by 400
 * area, GaussianBlur's inner factor under each blur mode, and UniformSetter2's texture scale and
 * offset from a crop rectangle.
 */
package com.jallelor.sdk.blur;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.util.Size;

import com.jallelor.sdk.flow.CameraSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterGeometryTest {
    @Test
    public void ringReachesTheCorners() {
        RingShape ring = new RingShape();
        ring.computeRadii(300, 400);
        assertEquals(200f, ring.getInnerRadius(), 1e-4f);
        // Half the diagonal: sqrt(300² + 400²) = 500, halved to 250, so the outer ring reaches the
        // corners; the inner radius, 200, is half the longer side.
        assertEquals(250f, ring.getOuterRadius(), 1e-4f);
    }

    @Test
    public void innerBlurOnlyWhileBlurring() {
        GaussianBlur blur = new GaussianBlur();
        blur.setInnerBlurFactor(0.5f);
        // The first setInnerBlurFactor has no effect before the blur mode is set.
        assertEquals(0f, blur.innerBlurFactor, 0f);
        blur.setBlurMode(CameraSession.BlurMode.BLUR);
        // Switching to BLUR sets the factor to 1 regardless of the earlier 0.5; only a later call
        // changes it.
        assertEquals(1f, blur.innerBlurFactor, 0f);
        blur.setInnerBlurFactor(0.5f);
        assertEquals(0.5f, blur.innerBlurFactor, 0f);
    }

    @Test
    public void cropRegionSetsTheTextureTransform() {
        UniformSetter2 crop = new UniformSetter2();
        crop.applyRegion(new Rect(100, 0, 300, 300), new Size(400, 600));
        // Crop width 300 − 100 = 200 over frame width 400 gives 0.5.
        assertEquals(0.5f, crop.getScaleX(), 1e-6f);
        assertEquals(0.5f, crop.getOffsetY(), 1e-6f);
    }
}
