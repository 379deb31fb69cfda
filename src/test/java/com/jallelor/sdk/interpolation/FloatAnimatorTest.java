package com.jallelor.sdk.interpolation;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FloatAnimatorTest {
    @Test
    public void runsFromStartToEndAndBackOnReset() {
        float[] from = {0.1f, 0.1f};
        float[] to = {3f, 3f};
        FloatAnimator animator = new FloatAnimator(from, to);
        // Not started: the end values stand.
        assertArrayEquals(to, animator.getCurrentValues(), 0f);
        animator.start();
        // A few milliseconds into 1.2 s the values have barely left the start.
        assertArrayEquals(from, animator.getCurrentValues(), 0.1f);
        animator.reset();
        assertArrayEquals(to, animator.getCurrentValues(), 0.1f);
    }
}
