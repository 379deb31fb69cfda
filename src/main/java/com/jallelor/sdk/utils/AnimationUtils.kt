package com.jallelor.sdk.utils

import android.animation.ValueAnimator

/** The ValueAnimators of the oval's animations. */
object AnimationUtils {
    /** Runs [from] to [to] over [duration] ms, handing each value to [onValue]. */
    @JvmStatic
    fun createAnimator(from: Float, to: Float, duration: Long, onValue: (Float) -> Unit): ValueAnimator =
        ValueAnimator.ofFloat(from, to).setDuration(duration).apply {
            addUpdateListener { onValue(it.animatedValue as Float) }
        }

    /** The idle pulse: an alpha from 255 down to 0 and back, over a second each way. */
    @JvmStatic
    fun createAnimator(listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator =
        ValueAnimator.ofInt(255, 0).setDuration(1000L).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = 1
            addUpdateListener(listener)
        }

    /** A colour change from [from] to [to] over 200 ms. */
    @JvmStatic
    fun createIntAnimator(from: Int, to: Int, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator =
        ValueAnimator.ofArgb(from, to).setDuration(200L).apply { addUpdateListener(listener) }

    @JvmStatic
    fun createFloatAnimator(from: Float, to: Float, duration: Long, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator =
        ValueAnimator.ofFloat(from, to).setDuration(duration).apply { addUpdateListener(listener) }

    @JvmStatic
    fun createScaleAnimator(from: Float, to: Float, duration: Long, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator =
        createFloatAnimator(from, to, duration, listener)

    @JvmStatic
    fun createRepeatingAnimator(
        from: Float,
        to: Float,
        duration: Long,
        repeatMode: Int,
        repeatCount: Int,
        listener: ValueAnimator.AnimatorUpdateListener,
    ): ValueAnimator = createFloatAnimator(from, to, duration, listener).apply {
        this.repeatMode = repeatMode
        this.repeatCount = repeatCount
    }

    /** A 300 ms tick that runs [endAction] once it ends. */
    @JvmStatic
    fun createAnimatorWithEndAction(listener: ValueAnimator.AnimatorUpdateListener, endAction: () -> Unit): ValueAnimator =
        ValueAnimator.ofFloat(0f, 1f).setDuration(300L).apply {
            addUpdateListener(listener)
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    endAction()
                }
            })
        }
}
