package com.jallelor.sdk.blur

/** Binds the blur shader's input sampler to texture unit 0, once, when its program is first used. */
internal class BlurRenderer : UniformSetter() {
    fun setup(program: Int) {
        setInt(getUniformLocation(program, "inputTexture"), 0)
    }
}
