/*
 * Uploads a stored size to the shader's vec3 "iResolution" uniform as width, height and 1.0.
 */
package com.jallelor.sdk.blur

internal class ResolutionUniform : com.jallelor.sdk.blur.UniformSetter() {
    private lateinit var resolution: android.util.Size
    private val resolution2: android.util.Size
        get() {
            return resolution
        }

    fun setResolution(i: Int, i2: Int) {
        resolution = android.util.Size(i, i2)
    }

    /**
     * setResolution must run first, because reading the lateinit size before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun applyResolution(i: Int) {
        setVec3(
            getUniformLocation(i, "iResolution"),
            resolution2.width.toFloat(),
            resolution2.height.toFloat(),
            1.0f
        )
    }

    companion object
}
