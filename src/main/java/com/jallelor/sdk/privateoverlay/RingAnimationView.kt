/*
 * Draws a face-guide shape designed in a 300x400 box and fitted into a screen rect, a pixel
 * rectangle around it, and a progress path along its edge, and drives the colour, alpha, scale and
 * progress animations for them. After each size change, onSizeChanged computes scaledArcRect, the
 * pixel rect that onDraw and the arc builders use. animateProgress and the controller made by
 * createOverlay turn the progress value into a path of currentPoints, store it as clipPath and
 * redraw. runThenAnimate starts an AnimationController that tweens the outline colour, then grows
 * currentPoints while fading the view out. It allows only one such run at a time, through
 * activeSegment. notifyListener only has an effect after createOverlay has stored a controller in
 * overlay.
 */
package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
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
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import com.jallelor.sdk.R
import com.jallelor.sdk.ViewStates.AnimationPhase
import com.jallelor.sdk.utils.AnimationUtils
import com.jallelor.sdk.utils.GeometryUtils
import kotlin.jvm.internal.Ref

/**
 * The oval the user puts their face in: its outline ([ShapePath], 300x400 units, scaled to the
 * view), the progress drawn along it, the dim around it, and the colour, alpha and scale
 * animations; also the progress-ring arcs (main, remaining and trailing segments, solid arc, red
 * zone and pulses).
 */
class RingAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {


    /**
     * Colour for index 0 in getPrimaryColor; accentPaint starts with it in setupArcPaints.
     */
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
    /**
     * Offset 6 design units upward; stopAnimation checks whether this and bottomPoints are back at
     * their origin.
     */
    private var leftShape = ShapePath().apply { setOffset(0f, -6f) }
    /**
     * The shape that AnimationController grows and whose progress path animateProgress and
     * AnimationController2 draw.
     */
    private var currentPoints: ShapePath = ShapePath()
    /**
     * Offset 6 design units downward, mirroring leftShape.
     */
    private var bottomPoints = ShapePath().apply { setOffset(0f, 6f) }
    /**
     * Screen rect that the 300x400 design box is fitted into. While null, onDraw uses the whole
     * view and darkRectScale returns 0.9; onLayout sets it to the full view on the first layout
     * that finds it null.
     */
    private var clipRect: Rect? = null
    private var contentRect: Rect? = null
    private var clipPath = Path()
    /**
     * Captured once from the path of the initial currentPoints, so it keeps pointing at that path
     * object even if currentPoints is later given a new ShapePath.
     */
    private var innerPath = currentPoints.path
    private var hideInnerPaths = false
    private var hideOuterPath = false
    /**
     * The design box that every ShapePath is laid out in; scaleToFit maps it onto clipRect.
     */
    private val bounds = Rect(0, 0, 300, 400)
    /**
     * Non-null while a runThenAnimate animation set is running; runThenAnimate ignores calls until
     * clearAnimator sets it back to null.
     */
    private var activeSegment: AnimationController? = null
    private val dimPaint: Paint
    /**
     * Last progress target, already mapped into 0.3..1.0; it is the start value of the next
     * progress animation here and in AnimationController2.
     */
    private var dimAmount = 0.3f
    /**
     * Portrait flag; only updateBounds reads it, so a change takes effect at the next size change.
     */
    private var enabled = true
    private var overlay: AnimationController2? = null
    private var drawBackground = true
    private var arcBounds: RectF? = null
    private var angleY = FloatArray(3)
    private var angleX = FloatArray(3)
    private var offsetX = 0f
    private var endOffset = 0f
    private var clipEnabled = false
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, so setupSelectionPaint gives strokePaint opaque white.
     */
    private var activeIndex = -1

    init {
        dimPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#4D000000")
            // DST_OVER paints only behind what is already on the canvas, so the dim fills the
            // empty area around drawn content without covering it.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        }
        // init() only reads properties declared above this block; properties declared further down
        // are still at their JVM defaults at this point, so using them inside init() would see
        // null or zero.
        init()
    }

    fun runThenAnimate(block: () -> Unit, endAction: Runnable?) {
        // Only one controller may run at a time; a call made while one runs is dropped, and its
        // endAction never runs.
        if (activeSegment == null) {
            val controller = AnimationController()
            activeSegment = controller
            // When the set ends, the controller calls clearAnimator, which frees activeSegment for
            // the next call.
            controller.startAnimation(block, endAction, 600, 400)
        }
    }

    private var currentColor = -1

    private val innerPaint = Paint()

    fun notifyListener(state: AnimationPhase) {
        overlay?.applyState(state)
    }

    // Maps the given progress into the 0.3..1.0 range before animating towards it
    fun animateProgress(progress: Float, duration: Long) {
        // Linear map from 0..1 to 0.3..1.0: for example 0 gives 0.3, 0.5 gives 0.65 and 1 gives
        // 1.0. The animation starts from the previous target in dimAmount.
        val newProgress = (0.3f + progress * 0.7f)
        val alphaAnim = createProgressAnimator(this.dimAmount, newProgress, duration)
        // Only a full target gets the end listener, which turns clipEnabled off through
        // clearAnimating.
        if (newProgress == 1.0f) {
            alphaAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    clearAnimating(this@RingAnimationView)
                }
            })
        }
        val value = newProgress
        // Stored before start, so a call made during this animation starts from this target and
        // not from the frame currently shown.
        this.dimAmount = value
        alphaAnim.start()
    }

    private fun createProgressAnimator(startProgress: Float, endProgress: Float, duration: Long): ValueAnimator {
        return AnimationUtils.createAnimator(startProgress, endProgress, duration) { v ->
            setPath(getCurrentPoints().getProgressPath(v))
            invalidate()
        }
    }
    private var circleBounds: RectF? = null

    // Fades the view's alpha from fully visible to invisible over the given duration.
    private fun createAnimator(duration: Long): ValueAnimator {
        return AnimationUtils.createAnimator(1f, 0f, duration) {
            // Writes View.alpha, so the whole view and its children fade together.
            alpha = it
        }
    }

    private fun init() {
        alpha = 1f
        // A ViewGroup skips onDraw by default; without this line the ring would never be drawn.
        setWillNotDraw(false)

        setupSelectionPaint()
        setupArcPaints()

        setupStrokePaint(centerPaint, blueColor)
        setupStrokePaint(arcPaint, redColor)

        // Keeps the HSV form of both base colours; hue index 0 is saved as offsetX and endOffset,
        // and rotate turns hues relative to offsetX.
        colorToHsv(blueColor, angleY)
        colorToHsv(redColor, angleX)

        offsetX = angleY[0]
        endOffset = angleX[0]

        basePaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = Color.TRANSPARENT
            // CLEAR erases pixels wherever this paint draws, whatever colour it holds; selectIndex
            // and rotate change only its colour.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        invalidate()
    }

    private fun setupSelectionPaint() {
        val sw: Float = 6.0f
        strokePaint.run {
            style = Paint.Style.STROKE
            strokeWidth = sw
            strokeCap = Paint.Cap.SQUARE
            isAntiAlias = true
            // activeIndex is -1 here, which is opaque white.
            color = activeIndex
        }
    }

    private fun setupArcPaints() {
        dotPaint.run {
            style = Paint.Style.STROKE
            strokeWidth = 6.0f
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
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
        // GeometryUtils.createBounds supplies the oval bounds in view pixels for the current width
        // and height.
        val warpBounds = GeometryUtils.createBounds(width, height)
        circleBounds = warpBounds

        if (enabled) {
            val statusBarH = topInset
            // In portrait, bounds that start above the app bar, the 6dp margin and the status bar
            // are inset by the overlap. For example, a top of 100 and an inset of 250 give a shift
            // of 150.
            if (warpBounds.top < statusBarH) {
                val shift = statusBarH - warpBounds.top
                circleBounds = GeometryUtils.insetBounds(warpBounds, shift)
            }
        }

        // Float edges are truncated toward zero into an int Rect; updateProgress and
        // advanceSegment read this as the arc rectangle.
        val rect = circleBounds!!
            .let {
                Rect(
                    it.left.toInt(),
                    it.top.toInt(),
                    it.right.toInt(),
                    it.bottom.toInt()
                )
            }
        scaledArcRect = rect
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform dimension by name; if it is not found, the id is 0 and the height
        // counts as 0.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }

    private fun applyStartColor() {
        centerPaint.color = Color.HSVToColor(angleY)
        centerPaint.alpha = 180
    }

    private fun applyEndColor() {
        arcPaint.color = Color.HSVToColor(angleX)
        arcPaint.alpha = 180
    }
    private val amber = Color.parseColor("#FFB300")


    private val highlightPaint = Paint()
    private val surfacePaint = Paint()
    private val outlinePaint = Paint()
    private val trackPaint = Paint()
    private val edgePaint = Paint()
    private val path = Path()
    private val segmentPath = Path()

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

    private var controller: AnimationController? = null

    private var scaledArcRect: Rect? = null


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

        // Angles are in radians and are converted to degrees for arcTo, where 0° points right and
        // positive sweeps turn clockwise on screen, so π/2 is the bottom of the rect.
        var segmentStart = Math.PI / 2

        // Main segment
        run {
            // Trace for mainFraction 0.5: halfSweep is π/4, so startAngle is 135° and endAngle is
            // back at 90°. The first arc sweeps -90° from 135° to 45°, and the second starts at
            // 90° and sweeps +90°.
            val halfSweep = Math.PI * mainFraction / 2.0
            val startAngle = segmentStart + halfSweep
            val endAngle = startAngle - halfSweep

            mainSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(startAngle).toFloat(), -mainFraction * 180f)
            mainSegment.path.arcTo(RectF(scaledArcRect), Math.toDegrees(endAngle).toFloat(), mainFraction * 180f)
            mainSegment.path.close()

            // Accent segment
            setAccentColor(colorIndex)
            // startAngle - halfSweep equals the original π/2, so the accent segment is built from
            // the bottom again.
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
        // Stored so that AnimationController's colour tween can read the target through
        // readSelectedIndex.
        colorIndex = index
        accentPaint.apply {
            color = getPrimaryColor(index)
        }
        invalidate()
    }

    fun showSolidArc(show: Boolean) {
        val previous = solidArcActive
        solidArcActive = show
        // Clears redZoneActive only when the solid arc was already shown before this call, whether
        // it is now being shown or hidden.
        if (previous) {
            redZoneActive = false
        }
    }

    fun getColorIndex(): Int = colorIndex

    fun lockToRedZone(lock: Boolean) {
        redZoneActive = lock
        // Locking clears all three pulse flags and forces red; unlocking leaves the flags and
        // colour as they are.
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
        // The three pulse flags are exclusive: each show method sets its own flag and clears the
        // other two.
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
        // The warning pulse uses amber (index 1); the other two pulses use red (index 2).
        setAccentColor(1)
    }

    private fun createPulsingArc(baseAlpha: Float): ShapePath {
        val paint = accentPaint

        paint.alpha = (baseAlpha * 0.89f).toInt()

        val arc = allWarnArc
        arc.reset()
        paint.color = baseAlpha.toInt()
        paint.alpha = (baseAlpha * 0.43f).toInt()

        val segment = allFailArc
        segment.reset()
        paint.color = (baseAlpha * 0.81859535f).toInt()
        paint.alpha = (paint.color * 0.43f).toInt()

        return segment
    }



    private val topInset: Float
        get() = resources.getDimensionPixelSize(R.dimen.jallelor__app_bar_size) +
                resources.displayMetrics.density * 6f + getStatusBarHeight()


    private fun getPrimaryColor(index: Int): Int {
        return when (index) {
            0 -> greenColor
            1 -> amber
            else -> redColor
        }
    }

    private fun setFillColor(color: Int) {
        highlightPaint.color = color
        invalidate()
    }

    fun stopController() {
        activeSegment?.cancelAnimation()
    }

    /**
     * Ratio of the dark rect to the view along its shorter side, or 0.9 while there is no dark rect.
     */
    fun darkRectScale(): Float {
        // Example: in a 1080x1920 portrait view with an 864-pixel-wide clipRect, the result is
        // 864/1080 = 0.8; in landscape the heights are compared.
        val clipRect = this.clipRect ?: return 0.9f
        if (width <= height) {
            return clipRect.width().toFloat() / width
        }
        return clipRect.height().toFloat() / height
    }

    fun advanceSegment() {
        val previous = path
        if (previous != null) {
            previous.reset()
        }

        val arc = clipPath
        arc.reset()
        // Replaces clipPath with an open arc of about 66° centred on 0°, so it runs from -33° to
        // +33° on the right side of scaledArcRect.
        arc.arcTo(
            RectF(scaledArcRect),
            -32.999992f,
            65.99998f
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (highlightActive) {
            // Everything drawn after scaleToFit uses design units, so it is scaled from the
            // 300x400 box into screenRect.
            val screenRect = clipRect ?: Rect(0, 0, width, height)
            canvas.save()
            scaleToFit(canvas, bounds, screenRect)

            if (expanded) {
                // Restoring and saving again drops the design scale, so scaledArcRect, which is in
                // view pixels, is drawn unscaled; the scale is then applied again for the paths.
                canvas.restore()
                canvas.save()

                val rect = scaledArcRect!!
                canvas.drawRect(rect, surfacePaint)
                scaleToFit(canvas, bounds, screenRect)

                if (ringShown) {
                    val pendingPath = outlineArc

                    canvas.drawPath(pendingPath.path, outlinePaint)
                    canvas.drawPath(trackArc.path, trackPaint)
                }

                val largePath = ringPath
                // Order decides which path is on top: in gap mode the accent path is drawn over
                // the ring, and otherwise the ring is drawn over it.
                if (gapMode) {
                    canvas.drawPath(largePath.path, highlightPaint)
                    canvas.drawPath(innerPath, accentPaint)
                } else {
                    canvas.drawPath(innerPath, accentPaint)
                    canvas.drawPath(largePath.path, highlightPaint)
                }
            } else {
                // Draw the paths without the overlay rect
                canvas.drawPath(innerPath, accentPaint)
                canvas.drawPath(ringPath.path, highlightPaint)
            }

            // The progress or arc path from setPath or advanceSegment, drawn in design units after
            // all the other paths.
            canvas.drawPath(clipPath, edgePaint)
            canvas.restore()
        }
    }


    private var color = 0
    private var green = 0
    private val paint: Paint = Paint()
    private val paint3: Paint = Paint()
    private var transparent = 0.0f
    private val paint2: Paint = Paint()


    // Every child fills the whole view.
    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var child_i: Int
        var counter = customValue + 123
        extraFlags = counter % 128
        val count = childCount
        if (count > 0) {
            child_i = 0
            while (true) {
                val next = child_i + 1
                // Every child gets the view's full bounds, whatever it measured.
                getChildAt(child_i).layout(0, 0, width, height)
                if (next >= count) {
                    break
                }
                child_i = next
            }
        }
        if (clipRect == null) {
            // Defaults the fit target to the whole view so that onDraw and darkRectScale have a
            // rect after the first layout.
            clipRect = Rect(0, 0, width, height)
            customValue = (extraFlags + 55) % 128
        }
        counter = extraFlags + 11
        customValue = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    protected override fun onSizeChanged(width: Int, height: Int, previousWidth: Int, previousHeight: Int) {
        val counter = extraFlags + 51
        customValue = counter % 128
        // scaledArcRect depends on width, height and the portrait inset, so it is rebuilt on each
        // size change.
        updateBounds()
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    fun releaseOverlay() {
        val start = customValue
        extraFlags = (start + 105) % 128
        val overlay_a: AnimationController2? = overlay
        // The controller is stopped but kept, so notifyListener still reaches it afterwards.
        if (overlay_a != null) {
            extraFlags = (start + 125) % 128
            overlay_a.stopAnimation()
            customValue = (extraFlags + 67) % 128
        }
        val counter = customValue + 109
        extraFlags = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
    }

    fun createOverlay() {
        val created = AnimationController2()
        // Stored before it starts, so later notifyListener calls reach this controller; any
        // earlier one is dropped without being stopped.
        overlay = created
        customValue = (extraFlags + 37) % 128
        created.startAnimation()
        customValue = (extraFlags + 25) % 128
        val counter = extraFlags + 21
        customValue = counter % 128
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    fun resetState() {
        var counter = customValue + 75
        extraFlags = counter % 128
        if (counter % 2 == 0) {
            transparent = 0.3f
            clipEnabled = true
        } else {
            transparent = 0.3f
            clipEnabled = false
        }
        // highlightPaint, which strokes ringPath in onDraw, is set back to white.
        setFillColor(Color.WHITE)
        counter = extraFlags + 97
        customValue = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    fun setForegroundGColor(color: Int) {
        extraFlags = (customValue + 51) % 128
        this.color = color
        paint.color = color
        // Forces full opacity after the colour is set, overriding any alpha that color carried.
        paint.alpha = 255 * 100 / 100
        invalidate()
        extraFlags = (customValue + 19) % 128
    }

    fun setHovalEndColor(color: Int) {
        val counter = extraFlags + 85
        customValue = counter % 128
        if (counter % 2 == 0) {
            this.green = color
            paint3.color = color
            throw NullPointerException()
        }
        this.green = color
        paint3.color = color
    }

    fun setPortraitMode(enabled: Boolean) {
        extraFlags = (customValue + 21) % 128
        // Only read by updateBounds on the next size change.
        this.enabled = enabled
        customValue = (extraFlags + 9) % 128
    }

    fun setScreenRect(rect: Rect?) {
        val start = extraFlags
        val counter = start + 73
        customValue = counter % 128
        val flag = counter % 2 == 0
        // Null is accepted; onDraw then uses the full view, and the next onLayout fills in the
        // full view again.
        clipRect = rect
        if (flag) {
            throw NullPointerException()
        }
        customValue = (start + 113) % 128
    }

    fun setSurroundColor(color: Int) {
        extraFlags = (customValue + 1) % 128
        // Redraws at once, although the view does not change its geometry.
        paint2.color = color
        invalidate()
        customValue = (extraFlags + 101) % 128
    }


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
            // The reached value is kept in the shared FloatRef so that a cancel handler can
            // continue from it.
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
        override fun onAnimationStart(animation: Animator) {
            // Resets scale and background alpha both before and after the idle run, so it always
            // starts and ends at full size and opacity.
            view.setStartValues()
        }

        override fun onAnimationEnd(animation: Animator) {
            view.clearAnimation()
            view.setStartValues()
            // Cleared here and set to true in createAnimatorSet, so it is true from the time the
            // pulse set is built until the idle run ends.
            view.isActive = false
        }
    }

    class AnimationManager(private val view: RingAnimationView) {
        private var animator: ValueAnimator? = null
        private var isStarted = false

        // The offset pass is over: the idle pulse takes over.
        private fun onOffsetAnimationEnd() {
            // Runs when the offset animator finishes and starts the idle animator, marking it as
            // started.
            createSafeImpl()
        }

        private fun onIdleAnimationStarted() {
            isStarted = true
        }

        // Brings the view back from [scale] to its rest size.
        private fun createOffsetAnimator(scale: Float): ValueAnimator =
            AnimationUtils.createScaleAnimator(scale, 1f, 300L, ScaleListener(view, Ref.FloatRef()))

        fun impl() {
            // Cancels only the scale-return animator and resets the flag, so the next set end may
            // start the idle run again.
            animator?.cancel()
            isStarted = false
        }

        private fun createSafeImpl() {
            val idleAnimator = getIdleAnimator()
            idleAnimator.start()
            // Set so that the AnimatorSet end listener, which runs when both animators in it have
            // finished, does not start a second idle animator.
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
                // Offset redraws and the background alpha pulse run side by side.
                play(offsetAnimator).with(alphaAnimator)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Covers the case where the offset animator's end action has not already
                        // started the idle run.
                        if (!this@AnimationManager.isStarted) {
                            getIdleAnimator().start()
                            onIdleAnimationStarted()
                        }
                    }
                })
            }
            view.isActive = true
            return animatorSet
        }

        /**
         * Background alpha goes 0 to 255 over 2 s, repeating in reverse mode with a repeat count
         * of 2.
         */
        private fun createOpacityAnimator(): ValueAnimator = AnimationUtils.createRepeatingAnimator(
            0f,
            255f,
            2000L,
            ValueAnimator.REVERSE,
            2,
            FloatValueListener(view)
        )

        private fun createScaleAnimator(): ValueAnimator {
            val currentScale = Ref.FloatRef()
            // Scales the whole view from 0 to 0.3 linearly over 2 s; currentScale records the last
            // value reached.
            return AnimationUtils.createScaleAnimator(0f, 0.3f, 2000L, ScaleListener(view, currentScale))
                .apply {
                    interpolator = LinearInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            // Cancels any return animator that is still running so it does not
                            // fight this one over scaleX and scaleY.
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

    inner class AnimationController2 {

        private var think = false
        private var animator: ValueAnimator? = null
        private lateinit var mainAnimator: ValueAnimator
        private var isAnimating = false
        private val dummyAnimator: Animator = ValueAnimator()

        // Stops a running progress animation; if none is running, fades to 0.3 instead.
        private fun cancelAnimation() {
            if (isAnimating) {
                isAnimating = false
                // A progress animation still running is simply cancelled; only if it has already
                // finished does the view fade out.
                if (mainAnimator.isRunning) {
                    mainAnimator.cancel()
                } else {
                    // Fades the view's alpha from 0.3 down to 0 over 200 ms.
                    animator = createAlphaAnimator(0.3f)
                    animator?.start()
                }
            }
        }

        private fun startAnimation2() {
            // A lateinit property throws if it is read before it is assigned, so the first call
            // has to skip the cancel.
            if (::mainAnimator.isInitialized) mainAnimator.cancel()
            // Goes from the last mapped progress to full over 600 ms; unlike animateProgress, it
            // does not update dimAmount.
            mainAnimator = createProgressAnimator(dimAmount, 1.0f, 600L)
            val animatorSet = AnimatorSet()
            if (think) animatorSet.play(mainAnimator) else animatorSet.play(dummyAnimator).with(mainAnimator)
            animatorSet.start()
            // Marks a run so that the next non-READY phase cancels or fades it.
            isAnimating = true
        }

    
        fun applyState(state: AnimationPhase) {
            // A ready face runs the progress animation; any other phase stops it.
            if (state == AnimationPhase.READY) startAnimation2() else cancelAnimation()
        }

        private val animatorSet = AnimatorSet()

        private fun createAlphaAnimator(alphaFading: Float): ValueAnimator {
            return AnimationUtils.createFloatAnimator(alphaFading, 0.0f, 200L, AlphaListener(this@RingAnimationView))
        }

        private fun createColorAnimator(fromColor: Int, index: Int): ValueAnimator {
            return AnimationUtils.createIntAnimator(fromColor, index, ColorListener(this@RingAnimationView))
        }

        fun startAnimation() {
            animatorSet.start()
        }

        fun stopAnimation() {
            // With both point sets at rest only the colour is animated; otherwise the set is finished at once
            if (leftShape.isAtOrigin() && bottomPoints.isAtOrigin()) {
                createColorAnimator(basePaint.color, currentColor).start()
                return
            }
            animatorSet.end()
        }

        inner class AlphaListener(private val ringView: RingAnimationView) :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue
                // Non-float values are ignored, so this listener only suits float animators.
                if (value is Float) {
                    ringView.alpha = value
                }
            }
        }

        inner class ColorListener(private val ringView: RingAnimationView) :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue
                // The animated ARGB int becomes the outline colour.
                if (value is Int) {
                    ringView.selectIndex(value)
                }
            }
        }
    }


    // Starts and cancels the ring's colour and fill animations.
    inner class AnimationController {
        private var animator: AnimatorSet? = null


        private fun createColorAnimator(fromColor: Int, toColor: Int): ValueAnimator {
            return AnimationUtils.createIntAnimator(fromColor, toColor) { animator ->
                val curColor = animator.animatedValue
                if (curColor is Int) {
                    this@RingAnimationView.selectIndex((animator.animatedValue as Int))
                }
            }
        }
    
        private fun applyProgress(
            view: RingAnimationView,
            animator: ValueAnimator,
        ) {
            (animator.animatedValue as? Float)?.let {
                // At 1 the offset is (0, 0) with scale 1; at 2 it is (-150, -200), minus half of
                // the 300x400 box, with scale 2. At 1.5 it is (-75, -100) with scale 1.5.
                getCurrentPoints(view).setOffset((300.0f - it * 300.0f) / 2, (400.0f - it * 400.0f) / 2)
                getCurrentPoints(view).setScale(it)
                view.invalidate()
            }
        }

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
            val scaleAnimator = createAnimatorFor(this@RingAnimationView, duration)
            animatorSet.setStartDelay(delay)
            animatorSet.play(colorAnimator).before(floatAnimator)
            animatorSet.play(floatAnimator).with(scaleAnimator)
        }

        private fun createColorAnimator(): ValueAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), getStrokeColor(this@RingAnimationView), getPrimaryColor(readSelectedIndex(this@RingAnimationView)))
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
            // The set is always built with 600 ms and a 400 ms start delay.
            createAnimatorSet(function, 600L, 400L)
                .also {
                    animator = it
                }
                .also { animatorSet ->
                    onComplete.let { runnable ->
                        animatorSet.addListener(
                            object : AnimationEventAdapter() {
                                override fun onAnimationEnd(animator: Animator) {
                                    super.onAnimationEnd(animator)
                                    // Frees the view's activeSegment before the caller's runnable
                                    // runs, so that runnable may start a new run.
                                    clearAnimator(this@AnimationController)
                                    runnable?.run()
                                }
                            },
                        )
                    }
                }
            animator?.start()
        }

        fun cancelAnimation() {
            // Cancelling an AnimatorSet also sends onAnimationEnd, so the clearAnimator listener
            // runs and activeSegment is freed.
            animator?.cancel()
        }
    }

    var isRunning = false

    var isActive = false

    fun getBasePaint(): Paint = basePaint

    fun getFillPaint(): Paint = centerPaint

    fun getArcPaint(): Paint = getArcPaint(this)

    fun getTopPoints(): ShapePath = leftShape

    fun getBottomPoints(): ShapePath = getBottomPoints(this)

    fun getCurrentPoints(): ShapePath = getCurrentPoints(this)

    fun setPath(path: Path) = setPath(this, path)

    fun enableHighlight() = enableHighlight(this)

    /** Sets the outline's stroke colour. */
    fun selectIndex(color: Int) {
        basePaint.color = color
        invalidate()
    }

    /** Turns the outline's hue by [degrees] from the blue start hue. */
    fun rotate(degrees: Float) {
        val hsv = FloatArray(3)
        colorToHsv(basePaint.color, hsv)
        // The new hue is the blue start hue plus degrees, wrapped at 360; saturation and value
        // come from the current colour and alpha is kept. For example, a start hue of 300 and 90
        // degrees gives 30.
        hsv[0] = (offsetX + degrees) % 360f
        basePaint.color = Color.HSVToColor(basePaint.alpha, hsv)
        invalidate()
    }

    // Full size and opacity, before and after each idle run.
    private fun setStartValues() {
        scaleX = 1f
        scaleY = 1f
        (background as? GradientDrawable)?.alpha = 255
    }

    private fun clearAnimator(controller: AnimationController) {
        // Identity check: a controller that ends after a newer one has taken over does not clear
        // the newer one.
        if (activeSegment === controller) {
            activeSegment = null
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

        private fun colorToHsv(rgbColor: Int, hsvValues: FloatArray) {
            Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsvValues)
        }

        // Moves and scales the canvas so that the source rectangle is centred in the target one.
        private fun scaleToFit(canvas: Canvas, source: Rect?, target: Rect?) {
            // Scaling is uniform, using the width ratio only. Example: source 300x400 and target
            // 600x1000 at (0,0) give a scale of 2, a translation of x = 300-150*2 = 0 and y =
            // 500-200*2 = 100, so the box fills 600x800 centred vertically.
            val scaleX = target!!.width().toFloat() / source!!.width()
            val scaleY = target.height().toFloat() / source.height()
            val halfSourceWidth = source.width() / 2
            val halfSourceHeight = source.height() / 2
            val halfTargetWidth = target.width() / 2
            val halfTargetHeight = target.height() / 2
            canvas.translate(
                halfTargetWidth - halfSourceWidth * scaleX + target.left,
                halfTargetHeight - halfSourceHeight * scaleX + target.top
            )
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

        private var customValue: Int = 1

        private var extraFlags: Int = 0

        @JvmStatic
        fun readSelectedIndex(ringView: RingAnimationView): Int {
            // Read by AnimationController to choose the end colour of its tween.
            val index = ringView.colorIndex
            return index
        }

        fun getStrokeColor(view: RingAnimationView): Int = view.basePaint.color

        fun onAnimationUpdate(view: RingAnimationView, animator: ValueAnimator) {
            (animator.animatedValue as? Int)?.let { view.selectIndex(it) }
        }
    }
}
