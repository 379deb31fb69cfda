package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator

class RingAnimationView(context: Context) : ViewGroup(context) {
    companion object

    // Starts and cancels the ring's colour and fill animations.
    inner class AnimationController {
        private var animator: AnimatorSet? = null

        private fun applyProgress(
            view: RingAnimationView,
            animator: ValueAnimator,
        ) {
            (animator.animatedValue as? Float)?.let {
                // Keeps the scaled 300 by 400 area centred: at 1.0 the offset is (0, 0), at 2.0 it
                // is (-150, -200).
                getCurrentPoints(view).setOffset((300.0f - it * 300.0f) / 2, (400.0f - it * 400.0f) / 2)
                getCurrentPoints(view).setScale(it)
                view.invalidate()
            }
        }

        /**
         * The value runs from 1.0 to 2.0 and sets the points' scale directly, so the drawn ring
         * grows to twice its size.
         */
        private fun createFloatAnimator(
            function: () -> Unit,
            duration: Long,
        ): ValueAnimator = ValueAnimator.ofFloat(1.0f, 2.0f).setDuration(duration).also { valueAnimator ->
            valueAnimator.setInterpolator(AccelerateInterpolator())
            valueAnimator.addListener(FillStyleListener(function, this@RingAnimationView))
            valueAnimator.addUpdateListener {
                applyProgress(this@RingAnimationView, it)
            }
        }

        private fun createAnimatorSet(
            function: () -> Unit,
            duration: Long,
            delay: Long,
        ) = AnimatorSet().also { animatorSet ->
            val colorAnimator = createColorAnimator()
            val floatAnimator = createFloatAnimator(function, duration)
            val scaleAnimator = createAnimator(this@RingAnimationView, duration)
            animatorSet.setStartDelay(delay)
            // The 200 ms colour change runs first, then the fill and scale animators run together.
            animatorSet.play(colorAnimator).before(floatAnimator)
            animatorSet.play(floatAnimator).with(scaleAnimator)
        }

        private fun createColorAnimator(): ValueAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), getStrokeColor(this@RingAnimationView), readSelectedIndex(this@RingAnimationView))
                .setDuration(200L)
                .also { valueAnimator ->
                    valueAnimator.addUpdateListener {
                        onAnimationUpdate(this@RingAnimationView, it)
                    }
                }

        fun startAnimation(
            function: () -> Unit,
            onComplete: Runnable?,
            i: Int,
            j: Int,
        ) {
            // Does nothing while an animation set is still held.
            if (animator != null) {
                return
            }
            // Total run is 400 ms delay plus 200 ms colour plus 600 ms fill, so 1200 ms.
            createAnimatorSet(function, 600L, 400L)
                .also {
                    animator = it
                }
                .also { animatorSet ->
                    onComplete?.let { runnable ->
                        animatorSet.addListener(
                            object : AnimationEventAdapter() {
                                override fun onAnimationEnd(animator: Animator) {
                                    super.onAnimationEnd(animator)
                                    clearAnimator(this@AnimationController)
                                    runnable.run()
                                }
                            },
                        )
                    }
                }
            animator?.start()
        }

        fun cancelAnimation() {
            // On a started set, cancel also fires onAnimationEnd, so any completion listener runs
            // as well.
            animator?.cancel()
        }
    }
}
