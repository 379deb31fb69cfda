/*
 * Overlays the image with a light band that sweeps left to right while running. startAnimation
 * sets the running flag and starts a lazily built animator whose updates rebuild a gradient shader
 * and invalidate, so onDraw multiplies that shader over the image. Each finished sweep restarts
 * after a pause until stopAnimation clears the flag and cancels. The measured size depends only on
 * screen width.
 */
package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView

class ShimmerImageView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val highlightColor = Color.WHITE
    private var baseColor: Int = Color.LTGRAY
    private var running = false
    // Built on first use by startAnimation or stopAnimation, so one animator and its listeners
    // serve every sweep.
    private val animatorLazy: Lazy<ValueAnimator> = lazy { createProgressAnimator() }

    init {
        paint.style = Paint.Style.FILL
        paint.color = baseColor
        // With multiply, white leaves the image unchanged and the gray base darkens it, so only
        // the band looks brighter.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
    }

    private fun updateGradient(f: Float) {
        val offset = width * f
        // The band is a fifth of the view wide: at f = 0.5 on a 300 px view it spans 150 to 210
        // px, and clamping keeps gray beyond both ends.
        val width = width * 0.2f
        paint.shader = LinearGradient(offset, height * 0.5f, width + offset, height * 0.5f, intArrayOf(baseColor, highlightColor, baseColor), null, Shader.TileMode.CLAMP)
        invalidate()
    }

    private fun createProgressAnimator(): ValueAnimator {
        // Running from -0.2 to 1.2 starts the band fully off the left edge and ends it past the
        // right edge.
        val animator = ValueAnimator.ofFloat(-0.2f, 1.2f).setDuration(2000)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { updateGradient(it.animatedValue as Float) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Repeat the sweep after a pause while still running
                if (running) {
                    animator.startDelay = 2000
                    animator.start()
                }
            }
        })
        return animator
    }

    private val animator: ValueAnimator
        get() = animatorLazy.value

    fun startAnimation() {
        // Keeps a sweep already in progress from restarting.
        if (running) return
        animator.start()
        running = true
    }

    fun stopAnimation() {
        running = false
        // cancel() fires onAnimationEnd, and running is already false, so the sweep does not
        // restart. The next first sweep starts at once.
        this.animator.startDelay = 0
        this.animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (running) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val displayMetrics = context.resources.displayMetrics
        val dimension = displayMetrics.widthPixels / 3
        // On a 1080 px wide screen this gives 360 by 106 px, whatever the parent asks.
        val dimensionHeight = (dimension.toFloat() / 3.390625f).toInt()
        setMeasuredDimension(dimension, dimensionHeight)
        // Needs FrameLayout params from the parent; the cast throws otherwise.
        val params = layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = dimensionHeight
    }

    companion object
}
