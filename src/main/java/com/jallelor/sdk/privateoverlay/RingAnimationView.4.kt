package com.jallelor.sdk.privateoverlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.ViewGroup
import com.jallelor.sdk.R

class RingAnimationView(context: Context) : ViewGroup(context) {

    private val highlightPaint = Paint()
    private val surfacePaint = Paint()
    private val outlinePaint = Paint()
    private val trackPaint = Paint()
    private val accentPaint = Paint()
    private val edgePaint = Paint()
    private val path = Path()
    private lateinit var clipPath: Path
    private lateinit var accentPath: Path
    private val segmentPath = Path()
    private val rawBounds = Rect()

    private var highlightActive = true

    private var colorIndex = 0

    private var solidArcActive = false

    private var redZoneActive = false

    private var strictPulse = false
    private var allRemainingPulse = false
    private var allWarnRemainingPulse = false

    private var ringPath = ShapePath()

    private lateinit var outlineArc: ShapePath

    private lateinit var trackArc: ShapePath

    private val mainArc = ShapePath()

    private val remainingArc = ShapePath()

    private val trailingArc = ShapePath()

    private var allWarnArc = ShapePath()

    private var allFailArc = ShapePath()

    private var controller: Controller? = null

    private var scaledArcRect: Rect? = null

    private var darkRect: Rect? = null

    private var expanded = true

    private var gapMode = false

    private var ringShown = false

    fun expand() {
        expanded = true
    }

    fun updateProgress(
        mainFraction: Float,
        accentFraction: Float,
        gapFraction: Float,
        colorIndex: Int
    ) {
        val mainSegment = mainArc
        mainSegment.reset()

        var segmentStart = Math.PI / 2

        // Main segment
        run {
            // Each half-sweep is fraction × 90°, so the first arc sweeps from segmentStart + 90f°
            // to segmentStart − 90f°. For example, 0.5 gives 135° to 45° around the 90° start.
            val halfSweep = Math.PI * mainFraction / 2.0
            val startAngle = segmentStart + halfSweep
            val endAngle = startAngle - halfSweep

            mainSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(startAngle).toFloat(), -mainFraction * 180f)
            mainSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(endAngle).toFloat(), mainFraction * 180f)
            mainSegment.path.close()

            // Accent segment
            setAccentColor(colorIndex)
            // startAngle − halfSweep equals the old segmentStart, so this value stays π/2 and all
            // three segments share the same start angle.
            segmentStart = startAngle - halfSweep

            val accentSegment = remainingArc
            accentSegment.reset()

            val accentHalfSweep = Math.PI * accentFraction / 2.0
            val accentStartAngle = segmentStart + accentHalfSweep
            val accentEndAngle = accentStartAngle - accentHalfSweep

            accentSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(accentStartAngle).toFloat(), -accentFraction * 180f)
            accentSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(accentEndAngle).toFloat(), accentFraction * 180f)
            accentSegment.path.close()

            // Gap segment
            segmentStart = accentStartAngle - accentHalfSweep

            val gapSegment = trailingArc
            gapSegment.reset()

            val gapHalfSweep = Math.PI * gapFraction / 2.0
            val gapStartAngle = segmentStart + gapHalfSweep
            val gapEndAngle = gapStartAngle - gapHalfSweep

            gapSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(gapStartAngle).toFloat(), -gapFraction * 180f)
            gapSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(gapEndAngle).toFloat(), gapFraction * 180f)
            gapSegment.path.close()

            invalidate()
        }
    }

    private fun setAccentColor(index: Int) {
        accentPaint.apply {
            color = getPrimaryColor(index)
        }
        invalidate()
    }

    fun showSolidArc(show: Boolean) {
        val previous = solidArcActive
        solidArcActive = show
        // This tests the old value, so redZoneActive is cleared only when the solid arc was
        // already shown.
        if (previous) {
            redZoneActive = false
        }
    }

    fun getColorIndex(): Int = colorIndex

    fun lockToRedZone(lock: Boolean) {
        // Locking clears every pulse flag and forces colour index 2, the warning colour. Unlocking
        // leaves the colour as it is.
        redZoneActive = lock
        if (lock) {
            strictPulse = false
            allRemainingPulse = false
            allWarnRemainingPulse = false
            setAccentColor(2)
        }
    }

    fun isArcShown(): Boolean = solidArcActive

    fun setPhoneHidden(hidden: Boolean) {
        gapMode = hidden
    }

    fun showPulsingStrictGate() {
        strictPulse = true
        allRemainingPulse = false
        allWarnRemainingPulse = false
        setAccentColor(2)
    }

    fun showPulsingAllRemainingRed() {
        allRemainingPulse = true
        strictPulse = false
        allWarnRemainingPulse = false
        setAccentColor(2)
    }

    fun showPulsingAllRemainingWarn() {
        allWarnRemainingPulse = true
        allRemainingPulse = false
        strictPulse = false
        setAccentColor(1)
    }

    private fun createPulsingArc(baseAlpha: Float): ShapePath {
        val paint = accentPaint

        paint.alpha = (baseAlpha * 0.89f).toInt()

        val arc = allWarnArc
        arc.reset()
        // color and alpha are overwritten more than once. Only the last assignments stay on
        // accentPaint, and allFailArc is returned after a reset.
        paint.color = baseAlpha.toInt()
        paint.alpha = (baseAlpha * 0.43f).toInt()

        val segment = allFailArc
        segment.reset()
        paint.color = (baseAlpha * 0.81859535f).toInt()
        paint.alpha = (paint.color * 0.43f).toInt()

        return segment
    }

    /**
     * No child views are positioned. All content is drawn in onDraw.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = Unit

    companion object {
        @JvmStatic
        fun readSelectedIndex(ringView: RingAnimationView): Int {
            val index = ringView.colorIndex
            return index
        }
    }

    private val topInset: Float
        get() = resources.getDimensionPixelSize(R.dimen.jallelor__app_bar_size) +
                resources.displayMetrics.density * 6f + this.statusBarHeight


    private fun getPrimaryColor(index: Int): Int {
        return when (index) {
            0 -> primaryColor
            1 -> amber
            else -> warningColor
        }
    }

    private fun setFillColor(color: Int) {
        highlightPaint.color = color
        invalidate()
    }

    fun stopController() {
        controller?.stop()
    }

    /**
     * Ratio of the dark rect to the view along its shorter side, or 0.9 while there is no dark rect.
     */
    fun darkRectScale(): Float {
        val darkRect = this.darkRect ?: return 0.9f
        if (width <= height) {
            // For example, a 1000 px wide portrait view with an 800 px wide dark rect gives 0.8.
            return darkRect.width().toFloat() / width
        }
        return darkRect.height().toFloat() / height
    }

    fun advanceSegment() {
        val previous = path
        if (previous != null) {
            previous.reset()
        }

        // clipPath is lateinit, so this throws until it has been assigned.
        val arc = clipPath
        arc.reset()
        // The arc runs from about −33° to +33°, centred on 0°, the 3 o'clock position.
        arc.arcTo(
            RectF(scaledArcRect),
            -32.999992f,
            65.99998f
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (highlightActive) {
            canvas.save()
            drawScaledRect(canvas, rawBounds, darkRect)

            if (expanded) {
                // Restoring and re-saving drops whatever the first drawScaledRect left on the
                // canvas before it runs again.
                canvas.restore()
                canvas.save()

                // This throws if the arc rect is still null while expanded.
                val rect = scaledArcRect!!
                canvas.drawRect(rect, surfacePaint)
                drawScaledRect(canvas, rawBounds, darkRect)

                if (ringShown) {
                    val pendingPath = outlineArc

                    canvas.drawPath(pendingPath.path, outlinePaint)
                    canvas.drawPath(trackArc.path, trackPaint)
                }

                val largePath = ringPath
                // Whatever is drawn later lands on top. In gap mode the accent covers the ring;
                // otherwise the ring covers the accent.
                if (gapMode) {
                    canvas.drawPath(largePath.path, highlightPaint)
                    canvas.drawPath(accentPath, accentPaint)
                } else {
                    canvas.drawPath(accentPath, accentPaint)
                    canvas.drawPath(largePath.path, highlightPaint)
                }
            } else {
                // Draw the paths without the overlay rect
                canvas.drawPath(accentPath, accentPaint)
                canvas.drawPath(ringPath.path, highlightPaint)
            }

            canvas.drawPath(clipPath, edgePaint)
            // Exactly one save is open on every path here, so this restore balances it.
            canvas.restore()
        }
    }

}
