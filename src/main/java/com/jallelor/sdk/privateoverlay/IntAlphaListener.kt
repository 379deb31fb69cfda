/*
 * Applies an integer alpha to both the fill and arc paints of a RingAnimationView and redraws it,
 * called as a one-argument function. Companion counters ALT and ALT_2 step by constants mod 128
 * around the work.
 */
package com.jallelor.sdk.privateoverlay

import kotlin.jvm.internal.Lambda

internal class IntAlphaListener(private val owner: RingAnimationView) : Lambda<Unit>(1), (Int) -> Unit {
    companion object {
        // Shared counters; their parity selects which guarded branch runs.
        private var ALT: Int = 1
        private var ALT_2: Int = 0
    }

    fun applyAlpha(alpha: Int) {
        val ALT_3: Int = ALT_2
        val flipped: Int = (ALT_3 and 43.inv()) or (ALT_3.inv() and 43)
        val carry: Int = -(-((ALT_3 and 43) shl 1))
        // Adds flipped and carry, which totals ALT_3 + 43; ALT is then overwritten by the second
        // step below.
        val sum: Int = ((flipped or carry) shl 1) - (carry xor flipped)
        ALT = sum % 128
        val parity: Int = sum % 2
        owner.getFillPaint().alpha = alpha
        owner.getArcPaint().alpha = alpha
        owner.invalidate()
        val ALT_4: Int = ALT_2
        val flipped2: Int = ALT_4 xor 49
        val total: Int = (((ALT_4 and 49) or flipped2) shl 1) - flipped2
        ALT = total % 128
        val totalParity: Int = total % 2
    }

    override fun invoke(p1: Int) {
        val ALT_5: Int = ALT
        val masked: Int = ALT_5 and 75
        // Reduces to ALT_5 + 75; from ALT = 1 this gives 76, even, so marker is 1 and invoke
        // completes.
        val sum: Int = masked - (-(-((ALT_5 xor 75) or masked))).inv() - 1
        ALT_2 = sum % 128
        val marker: Int = if (sum % 2 != 0) 0 else 1
        applyAlpha(p1)
        if (marker == 0) {
            throw NullPointerException()
        }
        val ALT_6: Int = ALT_2
        val next: Int = (ALT_6 and 1) + (1 or ALT_6)
        ALT = next % 128
        val nextParity: Int = next % 2
    }
}
