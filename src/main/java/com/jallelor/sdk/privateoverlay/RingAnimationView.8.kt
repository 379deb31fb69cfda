package com.jallelor.sdk.privateoverlay

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import com.jallelor.sdk.utils.AnimationUtils

class RingAnimationView(context: Context) : ViewGroup(context) {

    companion object Companion

    inner class AnimationController {
        private var animator: AnimatorSet? = null

        private fun createColorAnimator(fromColor: Int, toColor: Int): ValueAnimator {
            return AnimationUtils.createIntAnimator(fromColor, toColor) { animator ->
                val curColor = animator.animatedValue
                // Frames whose value is not an Int are skipped.
                if (curColor is Int) {
                    this@RingAnimationView.selectIndex((animator.animatedValue as Int))
                }
            }
        }
    }

    inner class AnimationController2 {

        private val animatorSet = AnimatorSet()

        private fun createAlphaAnimator(alphaFading: Float): ValueAnimator {
            // Fades from alphaFading to 0 over 200 ms; each frame's value becomes the view's
            // alpha.
            return AnimationUtils.createFloatAnimator(alphaFading, 0.0f, 200L, AlphaListener(this@RingAnimationView))
        }

        private fun createColorAnimator(fromColor: Int, index: Int): ValueAnimator {
            // Each frame's Int value is passed to selectIndex on the ring view.
            return AnimationUtils.createIntAnimator(fromColor, index, ColorListener(this@RingAnimationView))
        }

        fun startAnimation() {
            animatorSet.start()
        }

        fun stopAnimation() {
            // With both point sets at rest only the colour is animated; otherwise the set is finished at once
            if (topPoints.isAtOrigin() && bottomPoints.isAtOrigin()) {
                // This path builds and starts a new colour animator outside animatorSet and
                // returns before end(), so the set is left as it is.
                createColorAnimator(basePaint.color, selectedIndex).start()
                return
            }
            // end() jumps every animation in the set straight to its final value instead of
            // letting it run out.
            animatorSet.end()
        }

        inner class AlphaListener(private val ringView: RingAnimationView) :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue
                if (value is Float) {
                    ringView.alpha = value
                }
            }
        }

        inner class ColorListener(private val ringView: RingAnimationView) :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue
                if (value is Int) {
                    ringView.selectIndex(value)
                }
            }
        }
    }
}
