/*
 * Keeps the values a mask shader reads and writes them to a GL program on demand. updateScale must
 * run before updateImageBounds, since the vertical bounds are derived from scaleX and scaleY;
 * applyAttributes then sends all six uniforms by name.
 */
package com.jallelor.sdk.blur

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Size
import com.jallelor.sdk.utils.GeometryUtils

internal class MaskRenderer : UniformSetter() {
    private var imageTop = 1f
    private var imageBottom = 0f
    private var imageLeft = 1f
    private var imageRight = 0f
    private var scaleX = 1f
    private var scaleY = 0f
    private var cornerRadius = 0f
    private var maskColor = floatArrayOf(0f, 0f, 0f, 1f)

    /**
     * Overwrites the scale pair and left/right bounds only; top and bottom change only when
     * updateImageBounds runs.
     */
    fun updateScale(textureWidth: Int, textureHeight: Int, viewportWidth: Int, viewportHeight: Int) {
        val scale = GeometryUtils.scaleFactors(Size(textureWidth, textureHeight), Size(viewportWidth, viewportHeight))
        val dimens = GeometryUtils.horizontalBounds(Size(textureWidth, textureHeight), Size(viewportWidth, viewportHeight))
        scaleX = scale[0]
        scaleY = scale[1]
        imageLeft = dimens[0]
        imageRight = dimens[1]
    }

    fun setMaskColor(color: Int) {
        // Alpha is always forced to 1, so 0xFF336699 gives (0.2, 0.4, 0.6, 1).
        maskColor = floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f)
    }

    fun updateImageBounds(cropSize: Float, playerWidth: Float) {
        val top = GeometryUtils.scaledBound(scaleX, cropSize, playerWidth)
        val bottom = GeometryUtils.scaledBound(scaleY, cropSize, playerWidth)
        imageTop = top
        imageBottom = bottom
        // Reset to the full range when both bounds are out of range; otherwise derive one bound from the other.
        if (top >= 1f && bottom <= 0f) {
            imageTop = 1f
            imageBottom = 0f
            return
        }
        // Every path leaves imageTop + imageBottom = 1: top 0.8 and bottom 0.3 give 0.2 ≤ 0.3, so
        // top becomes 0.7; top 0.6 and bottom 0.3 fall through and bottom becomes 0.4.
        if (top >= 1f) {
            imageTop = 1f - bottom
            return
        }
        if ((bottom > 0f) && ((1f - top <= bottom))) {
            imageTop = 1f - bottom
            return
        }
        imageBottom = 1f - top
    }

    fun animateCornerRadius() {
        val animator = ValueAnimator.ofFloat(0f, 0.1f)
        animator.duration = 400
        animator.addUpdateListener { cornerRadius = it.animatedValue as Float }
        // Start is posted to the main looper because ValueAnimator needs a Looper thread; the
        // radius climbs from 0 to 0.1 over 400 ms and reaches the shader only through later
        // applyAttributes calls.
        Handler(Looper.getMainLooper()).post { animator.start() }
    }

    fun applyAttributes(program: Int) {
        setFloat(getUniformLocation(program, "imageTop"), imageTop)
        setFloat(getUniformLocation(program, "imageBottom"), imageBottom)
        setFloat(getUniformLocation(program, "imageLeft"), imageLeft)
        setFloat(getUniformLocation(program, "imageRight"), imageRight)
        setFloat(getUniformLocation(program, "cornerRadius"), cornerRadius)
        setVec4(getUniformLocation(program, "maskColor"), maskColor[0], maskColor[1], maskColor[2], maskColor[3])
    }

    companion object
}
