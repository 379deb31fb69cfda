/*
 * Stores a blend intensity, 0.75 by default, and uploads it to a program's blendAlpha float
 * uniform.
 */
package com.jallelor.sdk.blur

class BlendAlphaUniform : UniformSetter() {

    companion object {
        private const val blendAlpha = "blendAlpha"
    }

    private var intensity: Float = 0.75f

    fun setAlpha(alpha: Float) {
        this.intensity = alpha
    }

    /**
     * The value lands in the program currently in use, so program should match it.
     */
    fun applyBlendAlpha(program: Int) {
        val locationAlpha = getUniformLocation(program, blendAlpha)
        setFloat(locationAlpha, intensity)
    }
}
