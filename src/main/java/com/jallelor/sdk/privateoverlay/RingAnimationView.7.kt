package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.jallelor.sdk.utils.AnimationUtils
import kotlin.jvm.internal.Ref

class RingAnimationView(context: Context) : ViewGroup(context) {
    companion object

    private class OffsetListener(private val view: RingAnimationView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            view.invalidate()
        }
    }

    private class ScaleListener(
        private val view: RingAnimationView,
        private val scale: Ref.FloatRef
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Stored so a cancelled scale animation can resume from this value.
            scale.element = animation.animatedValue as Float
            view.scaleX = scale.element
            view.scaleY = scale.element
            view.invalidate()
        }
    }

    private class FloatValueListener(private val view: RingAnimationView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            (view.background as? GradientDrawable)?.alpha = (animation.animatedValue as Float).toInt()
            view.invalidate()
        }
    }

    private class IntAlphaListener(private val view: RingAnimationView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            (view.background as? GradientDrawable)?.alpha = animation.animatedValue as Int
            view.invalidate()
        }
    }

    private class CompletionListener(private val view: RingAnimationView) : AnimatorListenerAdapter() {
        /**
         * Resetting here too makes every run begin from the same state.
         */
        override fun onAnimationStart(animation: Animator) {
            view.setStartValues()
        }

        override fun onAnimationEnd(animation: Animator) {
            view.clearAnimation()
            view.setStartValues()
            view.isActive = false
        }
    }

    class AnimationManager(private val view: RingAnimationView) {
        private var animator: ValueAnimator? = null
        private var isStarted = false

        fun impl() {
            // Clearing isStarted lets the set's end listener start the idle animation again.
            animator?.cancel()
            isStarted = false
        }

        private fun createSafeImpl() {
            val idleAnimator = getIdleAnimator()
            idleAnimator.start()
            // Lets the set's end listener see that an idle animation is already running.
            isStarted = true
        }

        private fun getIdleAnimator(): Animator = AnimationUtils.createAnimator(IntAlphaListener(view)).apply {
            addListener(CompletionListener(view))
        }

        private fun createOffsetUpdateAnimator(): ValueAnimator =
            AnimationUtils.createAnimatorWithEndAction(OffsetListener(view)) { onOffsetAnimationEnd() }

        private fun createAnimatorSet(): AnimatorSet {
            val offsetAnimator = createOffsetUpdateAnimator()
            val alphaAnimator = createOpacityAnimator()

            val animatorSet = AnimatorSet().apply {
                // Offset and alpha play together; the set ends when both have finished.
                play(offsetAnimator).with(alphaAnimator)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Start the idle animation only if createSafeImpl has not already started
                        // one, so two never run at once.
                        if (!this@AnimationManager.isStarted) {
                            getIdleAnimator().start()
                            onIdleAnimationStarted()
                        }
                    }
                })
            }
            // The flag is set when the set is built, not when it starts; CompletionListener clears
            // it.
            view.isActive = true
            return animatorSet
        }

        private fun createOpacityAnimator(): ValueAnimator = AnimationUtils.createRepeatingAnimator(
            0f,
            255f,
            2000L,
            ValueAnimator.REVERSE,
            2,
            FloatValueListener(view)
        )

        private fun createScaleAnimator(): ValueAnimator {
            // Shared with ScaleListener so the cancel handler reads the last scale actually
            // applied.
            val currentScale = Ref.FloatRef()
            return AnimationUtils.createScaleAnimator(0f, 0.3f, 2000L, ScaleListener(view, currentScale))
                .apply {
                    // Linear timing makes the reached scale proportional to elapsed time;
                    // cancelled at 1000 of 2000 ms, scale is 0.15.
                    interpolator = LinearInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            // Stop whatever the manager is currently running so only the scale
                            // animation drives the view.
                            animator?.cancel()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            // Continue from the scale that was reached when the animation got cancelled.
                            animator = createOffsetAnimator(currentScale.element)
                            animator?.start()
                        }
                    })
                }
        }
    }
}
