/*
 * Feeds two vec2 uniforms to a shader program: "p" holds the point from setPoint, and "q" is read
 * from an animator running between 0.1 and 3.0 in each component.
 */
package com.jallelor.sdk.blur

internal class CornerPoints : com.jallelor.sdk.blur.UniformSetter() {
    private val points = floatArrayOf(0.0f, 0.0f)
    private val bounds = com.jallelor.sdk.interpolation.FloatAnimator(CornerPoints.Companion.lowBounds, CornerPoints.Companion.highBounds)
    /**
     * Starts the animator, while clearBounds calls its reset and setTimestamp sets its duration.
     */
    fun reset() {
        bounds.start()
    }

    fun clearBounds() {
        bounds.reset()
    }

    fun setTimestamp(l: Long) {
        bounds.setDuration(l)
    }

    fun setPoint(f: Float, f2: Float) {
        points[0] = f
        points[1] = f2
    }

    /**
     * The animator is read on every call, so "q" reflects its state at upload time.
     */
    fun applyToUniforms(i: Int) {
        val fs: FloatArray = bounds.getCurrentValues()
        setVec2(getUniformLocation(i, "p"), points[0], points[1])
        setVec2(
            getUniformLocation(i, "q"),
            fs[0],
            fs[1]
        )
    }

    companion object {
        private val lowBounds = floatArrayOf(0.1f, 0.1f)
        private val highBounds = floatArrayOf(3.0f, 3.0f)
    }
}
