/*
 * Clears the owning RingAnimationView's running flag when the animation it listens to ends.
 */
package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(
    private val owner: RingAnimationView,
): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.isRunning = false
    }
}
