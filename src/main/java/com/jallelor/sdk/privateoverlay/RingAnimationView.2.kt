package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import com.jallelor.sdk.utils.AnimationUtils
import com.jallelor.sdk.viewstates.AnimationPhase

class RingAnimationView : ViewGroup {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var hideInnerPaths = false

    private var overlay: AnimationController2? = null

    private var basePoints = ShapePoints()
    private var upperPoints = ShapePoints().apply {
        // Shifted 6 units above the base shape.
        offset(0.0F, -6.0F)
    }
    private var lowerPoints = ShapePoints().apply {
        // Shifted 6 units below the base shape.
        offset(0.0F, 6.0F)
    }

    private var currentPath = Path()
    private var basePath = basePoints.getPath()

    private val bounds = Rect(0, 0, 300, 400)

    private var currentColor = -1
    private var greenColor = Color.parseColor("#01AC41")
    private val blueColor = Color.parseColor("#1703fc")
    private val redColor = Color.parseColor("#9c0e0e")

    private val strokePaint = Paint()
    private val center = Paint()
    private val arc = Paint()
    private val dot = Paint()
    private val glow = Paint()
    private val accent = Paint()
    private val innerPaint = Paint()

    private var angleY = FloatArray(3)
    private var angleX = FloatArray(3)

    private var dimAmount = 0.3f

    private var enabled = true

    // Translucent black drawn behind the existing content
    private val backdropPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#4D000000")
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
    }

    init {
        init()
    }

    fun notifyListener(state: AnimationPhase) {
        // Ignored while overlay is null.
        overlay?.applyState(state)
    }

    // Maps the given progress into the 0.3..1.0 range before animating towards it
    fun animateProgress(progress: Float, duration: Long) {
        val newProgress = (0.3f + progress * 0.7f)
        // Starts from the last stored target rather than the value on screen, so a call made
        // mid-animation restarts from the previous target. For example, progress 0.5 gives a
        // target of 0.65.
        val alphaAnim = createProgressAnimator(this.dimAmount, newProgress, duration)
        // Only a full target attaches the end listener, so clearAnimating runs once the final
        // animation finishes.
        if (newProgress == 1.0f) {
            alphaAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    clearAnimating()
                }
            })
        }
        val value = newProgress
        // Stored before the animator runs, so the next call starts from this target.
        this.dimAmount = value
        alphaAnim.start()
    }

    private fun createProgressAnimator(startProgress: Float, endProgress: Float, duration: Long): ValueAnimator {
        // Each animated value rebuilds the path from the current points and redraws.
        return AnimationUtils.createAnimator(startProgress, endProgress, duration) { v ->
            setPath(getCurrentPoints().getProgressPath(v))
            invalidate()
        }
    }
}
