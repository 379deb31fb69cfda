package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup

class RingAnimationView(context: Context): ViewGroup(context) {

    inner class RectOverlayView {
        private var think = false
        private var animator: ValueAnimator? = null
        private lateinit var mainAnimator: ValueAnimator
        private var isAnimating = false
        private val dummyAnimator: Animator = ValueAnimator()

        // Stops a running progress animation; if none is running, fades to 0.3 instead.
        private fun cancelAnimation() {
            // This guard also keeps lateinit mainAnimator from being read before startAnimation2
            // assigns it, which would throw.
            if (isAnimating) {
                isAnimating = false
                if (mainAnimator.isRunning) {
                    mainAnimator.cancel()
                } else {
                    animator = createAlphaAnimator(0.3f)
                    animator?.start()
                }
            }
        }

        private fun startAnimation2() {
            mainAnimator = createProgressAnimator()
            val animatorSet = AnimatorSet()
            // With think false, dummyAnimator starts alongside the progress animator.
            if (think) animatorSet.play(mainAnimator) else animatorSet.play(dummyAnimator).with(mainAnimator)
            animatorSet.start()
            // Set only after mainAnimator is assigned, so cancelAnimation always has an animator
            // to check.
            isAnimating = true
        }

    }
}
