/*
 * Keeps sizes and regions in a UniformValues object, and applyUniforms copies its scale and offset
 * values into four float uniforms of a shader program.
 */
package com.jallelor.sdk.blur

import com.jallelor.sdk.transform.UniformValues

internal class UniformSetter2 : com.jallelor.sdk.blur.UniformSetter() {
    private val params = UniformValues()
    fun setDimensions(i: Int, i2: Int) {
        params.setSize(i, i2)
    }

    val offsetY: Float
        get() = params.getOffsetY()
    val scaleX: Float
        get() = params.getScaleX()

    fun applyRegion(rect: android.graphics.Rect, size: android.util.Size) {
        params.setRegion(rect, size)
    }

    /**
     * Values are read from params at call time, so they reflect the latest setDimensions and
     * applyRegion calls.
     */
    fun applyUniforms(i: Int) {
        setFloat(getUniformLocation(i, "scaleX"), params.getScaleX())
        setFloat(getUniformLocation(i, "scaleY"), params.getScaleY())
        setFloat(getUniformLocation(i, "offsetX"), params.getOffsetX())
        setFloat(getUniformLocation(i, "offsetY"), params.getOffsetY())
    }

    companion object
}
