/*
 * Forwards an integer to the owning RingAnimationView's selectIndex, called as a one-argument
 * function, with companion counters stepping by constants mod 128 around the call.
 */
package com.jallelor.sdk.privateoverlay

import kotlin.jvm.internal.Lambda

internal class RadiusListener(
        private val owner: RingAnimationView) : Lambda<Unit>(1), (Int) -> Unit {
    companion object {
        // Shared counters; their parity selects which guarded branch runs.
        private var DoubleAnalysis: Int = 1
        private var BinaryDateTime: Int = 0
    }

    fun applyRadius(i: Int) {
        val DoubleAnalysis2: Int = BinaryDateTime
        // Equals BinaryDateTime + 109; 88 gives 197, odd, so the guarded block is skipped.
        val sum: Int = (DoubleAnalysis2 xor 109) + ((DoubleAnalysis2 and 109) shl 1)
        DoubleAnalysis = sum % 128
        if ((if (sum % 2 == 0) 0 else 1) != 1) {
            owner.selectIndex(i)
            throw NullPointerException()
        }
        owner.selectIndex(i)
    }

    override fun invoke(p1: Int) {
        val current: Int = DoubleAnalysis
        val sum: Int = (current and 88) + (current or 88)
        // Adding sum and -1 makes total = current + 87; from 1 this is 88, even, so marker is 0
        // and invoke finishes after applyRadius.
        val total: Int = (sum and 0.inv()) + (sum or -1)
        BinaryDateTime = total % 128
        val marker: Int = if (total % 2 != 0) 1 else 0
        applyRadius(p1)
        if (marker != 0) {
            throw NullPointerException()
        }
    }
}
