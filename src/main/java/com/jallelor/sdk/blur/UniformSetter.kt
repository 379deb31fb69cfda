/*
 * Wraps GLES20 uniform calls as static helpers; the vector setters pack their float arguments into
 * an array wrapped in a FloatBuffer. Subclasses look up a location by name with getUniformLocation
 * and then pass it to a setter. Each setter writes to whichever program is currently in use, so
 * that program must be bound first.
 */
package com.jallelor.sdk.blur

import android.opengl.GLES20
import java.nio.FloatBuffer

abstract class UniformSetter {
    companion object {
        @JvmStatic
        fun setVec2(location: Int, x: Float, y: Float) {
            val floatBuffer = floatArrayOf(x, y)
            GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(floatBuffer))
        }

        @JvmStatic
        fun setVec4(location: Int, x: Float, y: Float, z: Float, w: Float) {
            val floatBuffer = floatArrayOf(x, y, z, w)
            GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(floatBuffer))
        }

        @JvmStatic
        fun setFloatArray(location: Int, weights: FloatArray) {
            // The count is the array length, so an empty array sends a count of zero.
            GLES20.glUniform1fv(location, weights.size, FloatBuffer.wrap(weights))
        }

        @JvmStatic
        fun setInt(location: Int, value: Int) {
            GLES20.glUniform1i(location, value)
        }

        @JvmStatic
        fun setFloat(location: Int, value: Float) {
            GLES20.glUniform1f(location, value)
        }

        @JvmStatic
        fun setVec3(location: Int, x: Float, y: Float, z: Float) {
            val floatBuffer = floatArrayOf(x, y, z)
            GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(floatBuffer))
        }

        @JvmStatic
        protected fun getUniformLocation(program: Int, name: String?): Int {
            // Returns -1 when the name is not an active uniform, and GL silently ignores setters
            // given -1.
            return GLES20.glGetUniformLocation(program, name)
        }
    }
}
