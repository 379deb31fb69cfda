/*
 * Builds a normalised 7×7 Gaussian kernel once at construction and uploads it as shader uniforms
 * on a given program, along with pixel offsets and a blur factor. setBlurMode and
 * setInnerBlurFactor change the factor, and setBlurOffsets changes the offsets. bindParams pushes
 * everything, while uploadInnerBlurFactor pushes only the factor.
 */
package com.jallelor.sdk.blur

import com.jallelor.sdk.flow.CameraSession

class GaussianBlur : UniformSetter() {

    companion object {
        /**
         * Weight of a 2D Gaussian with sigma 3 at offset ([u], [v]).
         */
        private fun gaussian(u: Int, v: Int): Double {
            // The divisor is 2π·9, the 2D normalisation for sigma 3; buildKernel later divides by
            // the sum, so it cancels out.
            return Math.pow(Math.E, -(u * u + v * v) / 18.0) / 56.548667764616276
        }
    }

    private val kernelRadius = 3
    private val kernelSize = 2 * kernelRadius + 1
    private var kernel = FloatArray(kernelSize * kernelSize)

    /**
     * Both offsets stay -1 until setBlurOffsets runs.
     */
    private var blurXOffset = -1f
    private var blurYOffset = -1f

    /**
     * Value uploaded as the innerHovalBlurFactor uniform: 1 while blurring, 0 when clear.
     */
    @JvmField
    var innerBlurFactor = 0f

    private var blurMode: CameraSession.BlurMode = CameraSession.BlurMode.CLEAR

    init {
        buildKernel()
    }

    fun setBlurMode(blurMode: CameraSession.BlurMode) {
        this.blurMode = blurMode
        // Overwrites any value set earlier by setInnerBlurFactor.
        this.innerBlurFactor =
            when (blurMode) {
                CameraSession.BlurMode.BLUR -> 1f
                CameraSession.BlurMode.CLEAR -> 0f
            }
    }

    fun setInnerBlurFactor(inner: Float) {
        // Only takes effect while blurring.
        if (this.blurMode === CameraSession.BlurMode.BLUR) {
            this.innerBlurFactor = inner
        }
    }

    private fun buildKernel() {
        val weights = Array(kernelSize) { DoubleArray(kernelSize) }
        // Weights at or below 60% of the centre weight are dropped.
        val threshold = gaussian(0, 0) * 0.6
        var sum = 0.0
        for (u in -kernelRadius..kernelRadius) {
            for (v in -kernelRadius..kernelRadius) {
                var weight = gaussian(u, v)
                if (weight <= threshold) {
                    weight = 0.0
                }
                weights[u + kernelRadius][v + kernelRadius] = weight
                sum += weight
            }
        }

        // Normalise so the kernel sums to 1 and flatten it row by row.
        for (u in 0 until kernelSize) {
            for (v in 0 until kernelSize) {
                weights[u][v] /= sum
                kernel[u * kernelSize + v] = weights[u][v].toFloat()
            }
        }
    }

    fun bindParams(program: Int) {
        UniformSetter.setFloatArray(UniformSetter.getUniformLocation(program, "kernel"), kernel)
        UniformSetter.setFloat(UniformSetter.getUniformLocation(program, "blurXOffset"), blurXOffset)
        UniformSetter.setFloat(UniformSetter.getUniformLocation(program, "blurYOffset"), blurYOffset)
        uploadInnerBlurFactor(program)
    }

    fun setBlurOffsets(width: Int, height: Int) {
        // Integer division runs before scaling: width 1080 gives 2·2.5 = 5.0, and any width under
        // 480 gives 0.
        blurXOffset = width / 480 * 2.5f
        blurYOffset = height / 640 * 2.5f
    }

    /**
     * Uploads the innerHovalBlurFactor uniform.
     */
    fun uploadInnerBlurFactor(program: Int) {
        UniformSetter.setFloat(UniformSetter.getUniformLocation(program, "innerHovalBlurFactor"), innerBlurFactor)
    }

    fun isBlur(): Boolean {
        return blurMode === CameraSession.BlurMode.BLUR
    }
}
