package com.jallelor.sdk.blur

/** The aspect correction that keeps the shaders' circles round on a view that is not square. */
internal class ScaleUniform : UniformSetter() {
    private var scale = floatArrayOf(1f, 1f)

    fun setScale(width: Int, height: Int) {
        scale = if (width > height) floatArrayOf(width.toFloat() / height, 1f) else floatArrayOf(1f, height.toFloat() / width)
    }

    fun applyScale(program: Int) {
        setVec2(getUniformLocation(program, "uScale"), scale[0], scale[1])
    }
}
