/*
 * Holds a window size and a threshold as floats and writes them to a program's uWindow vec2
 * uniform.
 */
package com.jallelor.sdk.blur

internal class WindowConfig: UniformSetter() {
    private var window        = floatArrayOf()

    fun setWindow(uWindow: Int, threshold: Int) {
        window = floatArrayOf(uWindow.toFloat(), threshold.toFloat())
    }

    fun applyWindow(program: Int){
        setFloat(getUniformLocation(program, "threshold"), 1.0f)
        // If setWindow was never called, window is still empty and this indexing throws.
        setVec2(getUniformLocation(program, "uWindow"), window[0], window[1])
    }

}
