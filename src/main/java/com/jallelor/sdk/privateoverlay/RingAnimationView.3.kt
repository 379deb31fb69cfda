package com.jallelor.sdk.privateoverlay

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.ViewGroup
import com.jallelor.sdk.utils.AnimationUtils
import com.jallelor.sdk.utils.GeometryUtils

internal class RingAnimationView(context: Context) : ViewGroup(context) {

    private var enabled: Boolean = false

    private var greenColor = 0
    private var blueColor = 0
    private var redColor = 0

    private var activeIndex: Int = 0

    private var offsetX = 0f
    private var endOffset = 0f

    private val maskPaint = Paint()
    private val selectionPaint = Paint()
    private val ringFillPaint = Paint()
    private val pulsePaint = Paint()
    private val dotPaint = Paint()
    private val glowPaint = Paint()
    private val accentPaint = Paint()

    private var angleY = FloatArray(3)
    private var angleX = FloatArray(3)

    private var circleBounds: RectF? = null
    private var restartKey: Rect? = null

    // Fades the view's alpha from fully visible to invisible over the given duration.
    private fun createFadeOutAnimator(duration: Long): ValueAnimator {
        return AnimationUtils.createAnimator(1f, 0f, duration) {
            alpha = it
        }
    }

    private fun init() {
        alpha = 1f
        // ViewGroup skips onDraw by default. Without this, the view would draw nothing.
        setWillNotDraw(false)

        setupSelectionPaint()
        setupArcPaints()

        setupStrokePaint(ringFillPaint, blueColor)
        setupStrokePaint(pulsePaint, redColor)

        colorToHsv(blueColor, angleY)
        colorToHsv(redColor, angleX)

        // Index 0 of an HSV array is the hue, in degrees from 0 to 360.
        offsetX = angleY[0]
        endOffset = angleX[0]

        // The CLEAR transfer mode sets the covered pixels to fully transparent, so this paint cuts
        // a hole instead of painting color. Its color value has no effect.
        maskPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        invalidate()
    }

    private fun setupSelectionPaint() {
        val sw: Float = 6.0f
        selectionPaint.run {
            style = Paint.Style.STROKE
            strokeWidth = sw
            strokeCap = Paint.Cap.SQUARE
            isAntiAlias = true
            color = activeIndex
        }
    }

    private fun setupArcPaints() {
        dotPaint.run {
            style = Paint.Style.STROKE
            strokeWidth = 6.0f
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            // The alpha byte 0x7c is 124 of 255, so this is white at about 49% opacity.
            color = Color.parseColor("#7cFFFFFF")
        }

        glowPaint.run {
            style = Paint.Style.STROKE
            strokeWidth = 6.0f
            strokeCap = Paint.Cap.SQUARE
            isAntiAlias = true
            color = Color.WHITE
        }

        accentPaint.run {
            style = Paint.Style.STROKE
            strokeWidth = 6.0f
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            color = greenColor
        }
    }

    private fun updateBounds() {
        val warpBounds = GeometryUtils.createBounds(width, height)
        circleBounds = warpBounds

        if (enabled) {
            val statusBarH = getTopInset()
            // If the circle's top is above the top inset, it is shifted by the overlap. For
            // example, top 40 with inset 96 gives shift 56.
            if (warpBounds.top < statusBarH) {
                val shift = statusBarH - warpBounds.top
                circleBounds = GeometryUtils.insetBounds(warpBounds, shift)
            }
        }

        // circleBounds was set above, so this can't be null. toInt truncates, so 10.7 becomes 10.
        val rect = circleBounds!!
            .let {
                Rect(
                    it.left.toInt(),
                    it.top.toInt(),
                    it.right.toInt(),
                    it.bottom.toInt()
                )
            }
        restartKey = rect
    }

    private fun getStatusBarHeight(): Int {
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimen is not found, so the height falls back to 0.
        return if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }

    private fun applyStartColor() {
        ringFillPaint.color = Color.HSVToColor(angleY)
        // Alpha must come after color, because setting color replaces alpha too. 180 of 255 is
        // about 71% opacity.
        ringFillPaint.alpha = 180
    }

    private fun applyEndColor() {
        pulsePaint.color = Color.HSVToColor(angleX)
        pulsePaint.alpha = 180
    }
}
