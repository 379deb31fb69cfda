/*
 * Derives two radii from a width and height and writes them as float uniforms; until computeRadii
 * runs, applyRadiusAttributes sends 1 for both.
 */
package com.jallelor.sdk.blur

import kotlin.math.pow
import kotlin.math.sqrt

internal class RingShape : UniformSetter() {
    var innerRadius = 1f
    var outerRadius = 1f

    /**
     * For 300×400, inner is 300 / 1.5 = 200 and outer is the half-diagonal √(150² + 200²) = 250.
     */
    fun computeRadii(width: Int, height: Int) {
        innerRadius = width / 0.75f / 2f
        outerRadius = sqrt((width / 2f).toDouble().pow(2.0) + (height / 2f).toDouble().pow(2.0)).toFloat()
    }

    fun applyRadiusAttributes(program: Int) {
        setFloat(getUniformLocation(program, "innerRadius"), innerRadius)
        setFloat(getUniformLocation(program, "outerRadius"), outerRadius)
    }

    companion object
}
