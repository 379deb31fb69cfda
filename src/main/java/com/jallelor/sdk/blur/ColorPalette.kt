/*
 * Stores two RGB arrays through setColors and sends them only when updateColors runs, writing them
 * to the nextRGB and lineRGB vec3 uniforms of the given program.
 */
package com.jallelor.sdk.blur

internal class ColorPalette : UniformSetter() {

    private var nextRgb   = floatArrayOf()
    private var lineRgb   = floatArrayOf()

    private fun setNextRgb(program: Int, vec: FloatArray) {
        nextRgb = vec
        // Only indices 0 to 2 are read, so an array shorter than three throws.
        setVec3(getUniformLocation(program, "nextRGB"), vec[0], vec[1], vec[2])
    }

    private fun setLineRgb(program: Int, vec: FloatArray) {
        lineRgb = vec
        setVec3(getUniformLocation(program, "lineRGB"), vec[0], vec[1], vec[2])
    }

    fun setColors(nextRgb: FloatArray, lineRgb: FloatArray) {
        this.nextRgb = nextRgb
        this.lineRgb = lineRgb
    }


    fun updateColors(program: Int) {
        setNextRgb(program, nextRgb)
        setLineRgb(program, lineRgb)
    }
}
