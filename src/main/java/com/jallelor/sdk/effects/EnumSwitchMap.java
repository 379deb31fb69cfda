/*
 * Fills two ordinal-indexed int tables, one for CameraSession.ColorScheme and one for
 * EffectHolder.ImageEffect, so that a switch over either enum can look up a case number from a
 * constant's ordinal. Each entry is written in its own try block that ignores NoSuchFieldError, so
 * a constant missing from the enum at run time leaves its slot at zero, which matches no case,
 * while the other entries still get filled. After each write, primaryState or secondaryState is
 * recomputed from one of the counters, so their final values depend on the order of the blocks.
 */
package com.jallelor.sdk.effects;

import com.jallelor.sdk.flow.CameraSession;

// Ordinal lookup tables for switches over the colour scheme and image effect enums.
final class EnumSwitchMap {
    /**
     * Indexed by ColorScheme ordinal; SHADED, VIBRANT and CLASSIC map to 1, 2 and 3, and any other
     * ordinal holds 0.
     */
    static final int[] $SwitchMap$com$jallelor$sdk$flow$CameraSession$ColorScheme;
    // State counters that are recomputed after every table entry is filled.
    private static int primaryState;
    private static int secondaryState;
    /**
     * Indexed by ImageEffect ordinal; the eight listed effects map to 1 through 8 in the order of
     * the blocks below, and any other ordinal holds 0.
     */
    static final int[] $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect;

    static {
        primaryState = 1;
        // Sized from values().length so every ordinal of the enum as loaded at run time has a
        // slot, even if constants were added.
        $SwitchMap$com$jallelor$sdk$flow$CameraSession$ColorScheme = new int[CameraSession.ColorScheme.values().length];
        try {
            $SwitchMap$com$jallelor$sdk$flow$CameraSession$ColorScheme[CameraSession.ColorScheme.SHADED.ordinal()] = 1;
            // secondaryState is still at its default of 0 here, since nothing has assigned it yet.
            int state = secondaryState;
            int left = (state ^ 0x4b | state & 0x4b) << 1;
            int right = -(~state & 0x4b | state & ~0x4b);
            // (a & b) + (a | b) equals a + b, so next is left + right; with state 0, left is 150,
            // right is -75 and next is 75.
            int next = (left & right) + (right | left);
            // The remainder keeps the counter between -127 and 127, and it is negative whenever
            // next is.
            primaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$flow$CameraSession$ColorScheme[CameraSession.ColorScheme.VIBRANT.ordinal()] = 2;
            // With secondaryState still 0, next is 77, so primaryState becomes 77.
            int next = secondaryState + 78 - 1;
            primaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$flow$CameraSession$ColorScheme[CameraSession.ColorScheme.CLASSIC.ordinal()] = 3;
            int state = primaryState;
            int common = state & 0x6d;
            int left = (state ^ 0x6d | common) << 1;
            int right = -((state | 0x6d) & ~common);
            int next = (left & right) + (right | left);
            secondaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect = new int[EffectHolder.ImageEffect.values().length];
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.FLASHING_LITE.ordinal()] = 1;
            int state = primaryState;
            int mixed = state ^ 0x17;
            int left = (state & 0x17 | mixed) << 1;
            int right = -mixed;
            // (a ^ b) + ((a & b) << 1) is another way of writing a + b.
            int next = (left ^ right) + ((left & right) << 1);
            secondaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.COMPOSED_LITE.ordinal()] = 2;
            int next = primaryState + 125;
            secondaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.SOBEL_LITE.ordinal()] = 3;
            int state = secondaryState;
            int combined = state | 0x4b;
            int next = (combined << 1) - (~(state & 0x4b) & combined);
            primaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.COLOR_ADJUSTMENT_LITE.ordinal()] = 4;
            int state = primaryState;
            int left = state & ~0x37 | ~state & 0x37;
            int right = -(-((state & 0x37) << 1));
            int next = ((left | right) << 1) - (right ^ left);
            secondaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.CROP.ordinal()] = 5;
            int state = secondaryState;
            int next = (state & ~0x57 | ~state & 0x57) - ~-(-((state & 0x57) << 1)) - 1;
            primaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.BLUR_WITH_HOVAL.ordinal()] = 6;
            int state = secondaryState;
            int common = state & 0x21;
            int left = (state ^ 0x21 | common) << 1;
            int right = -((state | 0x21) & ~common);
            int next = (left ^ right) + ((right & left) << 1);
            primaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.VIGNETTE.ordinal()] = 7;
            int state = secondaryState;
            // (a & b) + (a | b) again equals a + b, so next is simply state plus 0x69.
            int next = (state & 0x69) + (state | 0x69);
            primaryState = next % 128;
            int parity = next % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$jallelor$sdk$effects$EffectHolder$ImageEffect[EffectHolder.ImageEffect.ROUND_CORNERS_MASK.ordinal()] = 8;
            int state = secondaryState;
            int left = (state ^ 0x17 | state & 0x17) << 1;
            int right = -(~state & 0x17 | state & ~0x17);
            int next = (left & right) + (right | left);
            primaryState = next % 128;
            if (next % 2 == 0) {
                int unused = 26 / 0;
            }
        } catch (NoSuchFieldError e) {
        }
    }
}
