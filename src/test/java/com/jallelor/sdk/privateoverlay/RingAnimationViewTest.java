/*
 * Checks that RingAnimationView, which accepts child views, gives a child its full 600 by 800
 * bounds on layout. It also checks that the view can draw onto a bitmap-backed canvas, both with a
 * child and with a null screen rect. The draw calls assert nothing; they pass as long as drawing
 * throws no exception.
 */
package com.jallelor.sdk.privateoverlay;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingAnimationViewTest {
    @Test
    public void laysOutItsChildrenAndDrawsTheOval() {
        RingAnimationView ring = new RingAnimationView(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        ring.addView(child);
        // Exact measure specs fix the size at 600 by 800 before layout and drawing.
        ring.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        ring.layout(0, 0, 600, 800);
        assertEquals(600, child.getWidth());
        assertEquals(800, child.getHeight());
        // The bitmap matches the view's size, so the whole oval drawing path runs.
        ring.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void drawsOverTheWholeViewWithoutAScreenRect() {
        RingAnimationView ring = new RingAnimationView(RuntimeEnvironment.getApplication());
        ring.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        ring.layout(0, 0, 600, 800);
        // A null screen rect must be accepted, and drawing then covers the whole view.
        ring.setScreenRect(null);
        ring.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
    }
}
