package com.jallelor.sdk.privateoverlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup

/**
 * There is only a Context constructor, so this view must be created in code rather than inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
class RingAnimationView(context: Context?) : ViewGroup(context) {
    private var clipEnabled: Boolean = false
    private var overlay: RectOverlayView? = null
    private var clipRect: Rect? = null
    private var color = 0
    private var green = 0
    private val paint: Paint = Paint()
    private val paint3: Paint = Paint()
    private var transparent = 0.0f
    private var enabled: Boolean = false
    private val paint2: Paint = Paint()

    companion object {
        private var customValue: Int = 1

        private var extraFlags: Int = 0
    }

    // Every child fills the whole view.
    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var child_i: Int
        var counter = customValue + 123
        extraFlags = counter % 128
        val count = childCount
        // The count check keeps getChildAt from being called when there are no children.
        if (count > 0) {
            child_i = 0
            while (true) {
                val next = child_i + 1
                getChildAt(child_i).layout(0, 0, width, height)
                if (next >= count) {
                    break
                }
                child_i = next
            }
        }
        // The clip defaults to the full view bounds only while no rectangle has been set. Passing
        // null to setScreenRect makes the next layout fall back to the bounds again.
        if (clipRect == null) {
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
        updateBounds()
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    fun releaseOverlay() {
        val start = customValue
        extraFlags = (start + 105) % 128
        // Reading the field once means the null check and the call use the same reference. The
        // field stays set after stopping, so a second call stops the same overlay again.
        val overlay_a: RectOverlayView? = overlay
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
        val created = RectOverlayView()
        // The overlay is stored before it starts animating, so releaseOverlay can reach it.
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
        // 255 * 100 / 100 is 255, fully opaque. It must come after the color is set, because
        // setting a Paint color also replaces its alpha with the color's own alpha.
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
        // There is no invalidate here, so the new color shows only on the next redraw.
        this.green = color
        paint3.color = color
    }

    fun setPortraitMode(enabled: Boolean) {
        extraFlags = (customValue + 21) % 128
        // Changing this does not trigger a redraw.
        this.enabled = enabled
        customValue = (extraFlags + 9) % 128
    }

    fun setScreenRect(rect: Rect?) {
        val start = extraFlags
        val counter = start + 73
        customValue = counter % 128
        val flag = counter % 2 == 0
        // The rectangle is stored as given, and null is accepted.
        clipRect = rect
        if (flag) {
            throw NullPointerException()
        }
        customValue = (start + 113) % 128
    }

    fun setSurroundColor(color: Int) {
        extraFlags = (customValue + 1) % 128
        // The alpha comes from the color value itself, because nothing overrides it afterwards.
        paint2.color = color
        invalidate()
        customValue = (extraFlags + 101) % 128
    }
}
