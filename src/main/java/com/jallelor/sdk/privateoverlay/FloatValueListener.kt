/*
 * Adapts a one-argument float function to the owning RingAnimationView: invoke forwards each value
 * through onValueChanged to rotate. Companion counters step by constants mod 128 around the call,
 * and their parity chooses the guarded branches.
 */
package com.jallelor.sdk.privateoverlay

import kotlin.jvm.internal.Lambda

internal class FloatValueListener(private val owner: RingAnimationView) : Lambda<Unit>(1), (Float) -> Unit {
    companion object {
        // Shared counters; their parity selects which guarded branch runs.
        private var LEGEND_2: Int = 0
        private var NON_NULL: Int = 1
    }

    fun onValueChanged(value: Float) {
        val LEGEND_3: Int = LEGEND_2
        val sum: Int = (LEGEND_3 and 37) + (LEGEND_3 or 37)
        NON_NULL = sum % 128
        if ((if (sum % 2 == 0) 0 else 1) != 1) {
            owner.rotate(value)
            throw NullPointerException()
        }
        owner.rotate(value)
        val next: Int = NON_NULL + 27 - 1 - 1
        LEGEND_2 = next % 128
        if ((if (next % 2 != 0) 35 else 34) != 34) {
            99 / 0
        }
    }

    override fun invoke(p1: Float) {
        val LEGEND_5: Int = LEGEND_2
        // Equals LEGEND_5 + 85; from 0 that is 85, odd, so marker is 44 and the check after the
        // call is skipped.
        val sum: Int = (LEGEND_5 xor 85) + ((LEGEND_5 and 85) shl 1)
        NON_NULL = sum % 128
        val marker: Int = if (sum % 2 == 0) 79 else 44
        onValueChanged(p1)
        if (marker == 79) {
            throw NullPointerException()
        }
    }
}
