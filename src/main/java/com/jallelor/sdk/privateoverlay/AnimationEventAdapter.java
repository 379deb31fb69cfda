/*
 * Gives every Animator.AnimatorListener callback a body that subclasses inherit unless they
 * override it. None touches the animator; each only sets one of two static counters, shared by all
 * instances, to the other plus a fixed constant modulo 128, and two of them throw depending on
 * that result's parity.
 */
package com.jallelor.sdk.privateoverlay;

import android.animation.Animator;

public abstract class AnimationEventAdapter implements Animator.AnimatorListener {
    // Opaque-predicate state, rolled forward on every callback
    private static int primaryState;
    private static int secondaryState = 1;

    @Override
    public void onAnimationStart(Animator animator) {
        int i = secondaryState;
        int i1 = i & 0x35;
        int i2 = i ^ 0x35 | i1;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        primaryState = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public void onAnimationStart(Animator animator, boolean z) {
        int i = secondaryState;
        int i1 = i & 0x5f;
        int i2 = i1 - ~(i ^ 0x5f | i1) - 1;
        primaryState = i2 % 128;
        if ((i2 % 2 != 0 ? 27 : 30) != 30) {
            int i3 = 8 / 0;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        int i = primaryState;
        int i1 = i & 5;
        int i2 = (i | 5) & ~i1;
        int i3 = -(-(i1 << 1));
        int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
        // Sets secondaryState to primaryState plus 5; an even result throws NullPointerException,
        // while primaryState 0 gives 5 and returns.
        secondaryState = i4 % 128;
        if ((i4 % 2 == 0 ? 0 : 1) == 0) {
            throw null;
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        int i = primaryState;
        int i1 = i & 0x67;
        int i2 = i1 + (i ^ 0x67 | i1);
        secondaryState = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        int i = primaryState;
        int i1 = (i & 0x69) + (i | 0x69);
        secondaryState = i1 % 128;
        int i2 = i1 % 2;
    }
}
