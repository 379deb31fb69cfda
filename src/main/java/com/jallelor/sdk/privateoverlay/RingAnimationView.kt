package com.jallelor.sdk.privateoverlay

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.ViewGroup

class RingAnimationView(context: Context) : ViewGroup(context) {

    private var greenColor = Color.parseColor("#01AC41")
    private val blueColor = Color.parseColor("#1703fc")
    private val redColor = Color.parseColor("#9c0e0e")
    private val basePaint = Paint()
    private val strokePaint = Paint()
    private val centerPaint = Paint()
    private val arcPaint = Paint()
    private val dotPaint = Paint()
    private val glowPaint = Paint()
    private val accentPaint = Paint()
    private var leftShape = ShapePath().apply { setOffset(0f, -6f) }
    private var currentPoints: ShapePath = ShapePath()
    private var bottomPoints = ShapePath().apply { setOffset(0f, 6f) }
    private var clipRect: Rect? = null
    private var contentRect: Rect? = null
    private var clipPath = Path()
    /**
     * This captures the path of the initial currentPoints once; reassigning currentPoints later
     * does not update it.
     */
    private var innerPath = currentPoints.path
    private var hideInnerPaths = false
    private var hideOuterPath = false
    /**
     * This is the default 300x400 source frame used when scaling drawing to the view.
     */
    private val bounds = Rect(0, 0, 300, 400)
    private var activeSegment: AnimationController? = null
    private val dimPaint: Paint
    private var dimAmount = 0.3f
    private var enabled = true
    private var overlay: RectOverlayView? = null
    private var drawBackground = true
    private var arcBounds: RectF? = null
    private var angleY = FloatArray(3)
    private var angleX = FloatArray(3)
    private var offsetX = 0f
    private var endOffset = 0f
    private var clipEnabled = false
    private var activeIndex = -1

    init {
        dimPaint = Paint().apply {
            style = Paint.Style.FILL
            // Alpha 0x4D is about 30%, matching dimAmount. DST_OVER draws the dim behind existing
            // pixels, so it shows only where nothing opaque was drawn.
            color = Color.parseColor("#4D000000")
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        }
        init()
    }

    fun runThenAnimate(block: () -> Unit, endAction: Runnable?) {
        // While a controller is held, further calls are ignored, so the block does not run and
        // endAction is never queued.
        if (activeSegment == null) {
            val controller = AnimationController()
            activeSegment = controller
            controller.startAnimation(block, endAction, 600, 400)
        }
    }

    companion object {
        fun clearAnimating(view: RingAnimationView) {
            view.clipEnabled = false
        }

        fun createAnimatorFor(view: RingAnimationView, duration: Long): ValueAnimator {
            return view.createAnimator(duration)
        }

        fun enableHighlight(view: RingAnimationView) {
            view.hideInnerPaths = true
        }

        fun setPath(view: RingAnimationView, path: Path) {
            view.clipPath = path
        }

        fun getCurrentPoints(view: RingAnimationView): ShapePath {
            return view.currentPoints
        }

        fun getLeftPoint(view: RingAnimationView): ShapePath {
            return view.leftShape
        }

        fun getArcPaint(view: RingAnimationView): Paint {
            return view.basePaint
        }

        /**
         * Android requires hsvValues to hold at least three entries (hue, saturation, value).
         */
        private fun colorToHsv(rgbColor: Int, hsvValues: FloatArray) {
            Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsvValues)
        }

        // Moves and scales the canvas so that the source rectangle is centred in the target one.
        private fun scaleToFit(canvas: Canvas, source: Rect?, target: Rect?) {
            // Both inputs must be non-null or this throws. Integer halving truncates odd sizes.
            // With source 300x400 and target 600x800 at (10, 20), the scale is 2 and the canvas
            // shifts by (10, 20).
            val scaleX = target!!.width().toFloat() / source!!.width()
            val scaleY = target.height().toFloat() / source.height()
            val halfSourceWidth = source.width() / 2
            val halfSourceHeight = source.height() / 2
            val halfTargetWidth = target.width() / 2
            val halfTargetHeight = target.height() / 2
            canvas.translate(
                halfTargetWidth - halfSourceWidth * scaleX + target.left,
                halfTargetHeight - halfSourceHeight * scaleY + target.top
            )
            // The horizontal factor is applied to both axes.
            canvas.scale(scaleX, scaleX)
        }

        private fun setupStrokePaint(strokePaint: Paint, strokeColor: Int) {
            strokePaint.apply {
                style = Paint.Style.STROKE
                strokeWidth = 6.0f
                strokeCap = Paint.Cap.ROUND
                isAntiAlias = true
                color = strokeColor
            }
        }

        fun getBottomPoints(view: RingAnimationView): ShapePath {
            return view.bottomPoints
        }
    }
}
