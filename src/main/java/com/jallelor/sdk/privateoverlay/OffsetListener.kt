/*
 * Moves the two point sets of a RingAnimationView in mirrored directions from one PointF offset
 * and redraws, called as a one-argument function. The bottom set takes (-x, y) and the top set (x,
 * -y), so an offset of (3, 2) shifts them by (-3, 2) and (3, -2).
 */
package com.jallelor.sdk.privateoverlay

import android.graphics.PointF
import kotlin.jvm.internal.Lambda

internal class OffsetListener(private val owner: RingAnimationView) : Lambda<Unit>(1), (PointF) -> Unit {
    companion object {
        // Shared counters; their parity selects which guarded branch runs.
        private var PrintStream: Int = 0
        private var lineNumberPattern: Int = 1
    }

    fun mirrorOffset(offset: PointF) {
        val start: Int = lineNumberPattern + 74 - 1
        PrintStream = start % 128
        val parity: Int = start % 2
        owner.getBottomPoints().shift(-offset.x, offset.y)
        owner.getTopPoints().shift(offset.x, -offset.y)
        owner.invalidate()
        val sstext2: Int = PrintStream
        val masked: Int = sstext2 and 111
        val flipped: Int = (sstext2 or 111) and masked.inv()
        val carry: Int = -(-(masked shl 1))
        // Sum of flipped and carry, equal to sstext2 + 111; an odd result returns here.
        val sum: Int = ((flipped or carry) shl 1) - (flipped xor carry)
        lineNumberPattern = sum % 128
        if ((if (sum % 2 == 0) 78 else 24) != 78) {
            return
        }
        26 / 0
    }

    override fun invoke(p1: PointF) {
        val HashMap: Int = PrintStream
        // Equals HashMap + 115; from 0 this stores 115.
        val sum: Int = ((HashMap or 116) shl 1) - (HashMap xor 116) - 1
        lineNumberPattern = sum % 128
        val parity: Int = sum % 2
        mirrorOffset(p1)
        val current: Int = lineNumberPattern
        val next: Int = (current and 4) + (current or 4) + 0 - 1
        PrintStream = next % 128
        val nextParity: Int = next % 2
    }
}
