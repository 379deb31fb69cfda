/*
 * Drives a centered 3:4 oval whose scale grows over time, and passes its geometry to a shader
 * program. setRunning starts a clock. Each step turns the seconds since the first tick into a
 * value capped at 0.5 and adds damping to get the scale. updateLayout then recomputes size and
 * offset from that scale and the view size. loadParams uploads size, offset, scale and a fixed 0.6
 * duration through the inherited uniform setters, so setViewSize should come first for the layout
 * to match a real view.
 */
package com.jallelor.sdk.blur

import android.util.Size
import kotlin.math.min

internal class HovalAnimator : UniformSetter() {

    @JvmField
    var running: Boolean = false
    private var lastTick = 0L
    private var velocity = 0f
    private var timeLeft = 0f
    private var damping = 0.9f

    private var scale = 0f
    private var viewWidth = 0
    private var viewHeight = 0
    private var size = floatArrayOf(0f, 0f)
    private var offset = floatArrayOf(0f, 0f)

    @JvmField
    var startTime = 1L

    // Fits a 3:4 oval to the view, scaled by the current relative width.
    private fun updateLayout() {
        // The scale is damping plus the capped elapsed seconds, so damping 0.9 and velocity 0.5
        // give 1.4.
        val _newScale = damping + velocity
        if (scale == _newScale) {
            return
        }
        scale = _newScale
        val viewSize = Size(viewWidth, viewHeight)
        val viewAspectRatio = viewSize.width.toFloat() / viewSize.height
        val cropRatio = .75f
        val isLandscape = viewAspectRatio > 1f
        // In portrait, a 1000x2000 view with scale 0.9 gives an oval 900 wide and 900/0.75 = 1200
        // tall.
        if (isLandscape) {
            val hovalHeight = scale * viewSize.height
            size[0] = hovalHeight * cropRatio
            size[1] = hovalHeight
        } else {
            val hovalWidth = scale * viewSize.width
            size[0] = hovalWidth
            size[1] = hovalWidth / cropRatio
        }
        // The offset is the oval's top-left corner as a fraction of the view. For the 1000x2000
        // example it is (0.05, 0.2).
        val y = viewSize.height / 2f - size[1] / 2f
        val relativeY = y / viewSize.height
        val x = viewSize.width / 2f - size[0] / 2f
        val relativeX = x / viewSize.width
        offset[0] = relativeX
        offset[1] = relativeY
    }

    private fun clampTimeLeft() = min(timeLeft, 0.5f)

    private fun tick() {
        if (!running) {
            return
        }
        val timeNow = System.currentTimeMillis()
        val elapsed = (timeNow - startTime) / 1000f
        // lastTick is set only on the first tick after a restart, so timeLeft counts seconds since
        // that tick, not since the previous one.
        if (lastTick == 0L) {
            lastTick = timeNow
        }
        val tickTime = (lastTick - startTime) / 1000f
        timeLeft = elapsed - tickTime
    }

    fun setDamping(damping: Float) {
        this.damping = damping
    }

    fun setViewSize(width: Int, height: Int) {
        this.viewWidth = width
        this.viewHeight = height
        // NaN equals nothing, so the equality check in updateLayout cannot skip recomputing for
        // the new view size.
        scale = Float.NaN
        updateLayout()
    }

    fun isRunning() = running

    fun step() {
        tick()
        val progress = clampTimeLeft()
        // Once the value reaches the 0.5 cap, later steps leave the layout unchanged.
        if (velocity != progress) {
            velocity = progress
            updateLayout()
        }
    }

    companion object

    fun loadParams(prog: Int) {
        val sizeId = getUniformLocation(prog, "hovalSize")
        setVec2(sizeId, size[0], size[1])
        val offsetId = getUniformLocation(prog, "hovalOffset")
        setVec2(offsetId, offset[0], offset[1])
        val relativeWidthId = getUniformLocation(prog, "hovalRelativeWidth")
        setFloat(relativeWidthId, scale)
        val durationId = getUniformLocation(prog, "animationDuration")
        setFloat(durationId, 0.6f)
    }

    fun setRunning(_running: Boolean) {
        // Only a false-to-true change resets the clock. velocity keeps its old value until the
        // next step.
        if (!running && _running) {
            startTime = System.currentTimeMillis()
            lastTick = 0L
            timeLeft = 0f
        }
        running = _running
    }
}
