/*
 * Inflates ActivityFullScreenBinding with the application context and checks that the root is the
 * same object as getRootLayout and that each named view of the capture screen was found.
 */
package com.jallelor.sdk.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityFullScreenBindingTest {
    @Test
    public void bindsEveryViewOfTheCaptureScreen() {
        ActivityFullScreenBinding binding = ActivityFullScreenBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // assertSame checks that the two getters return one object, not merely equal ones.
        assertSame(binding.getRootLayout(), binding.getRoot());
        assertNotNull(binding.hovalView);
        assertNotNull(binding.rendererView);
        assertNotNull(binding.jallelorLogoView);
        assertNotNull(binding.livenessDebugOverlay);
        assertNotNull(binding.titleTextView);
    }
}
