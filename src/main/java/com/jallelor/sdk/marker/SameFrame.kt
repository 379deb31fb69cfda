/*
 * Compares two nullable CaptureError values by reference. Different references, including one null
 * and one not, give false. Identical references, two nulls among them, give a result chosen by the
 * parity of a counter. invoke wraps sameFrame, and both methods step the shared counters
 * lastResult and stateCounter by fixed amounts modulo 128.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.BlurModels
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

internal object SameFrame : Lambda<Boolean>(2), Function2<BlurModels.CaptureError?, BlurModels.CaptureError?, Boolean> {
    // Counters updated on every call; some of their parities make a call throw
    private var lastResult = 0
    private var stateCounter = 1

    init {
        val i = lastResult + 19
        stateCounter = i % 128
        if ((if (i % 2 == 0) 1 else 0) == 1) {
            throw NullPointerException()
        }
    }

    override fun invoke(
        p1: BlurModels.CaptureError?,
        p2: BlurModels.CaptureError?
    ): Boolean {
        val i = stateCounter
        val i1 = i and 0x25
        val i2 = ((i xor 0x25) or i1) shl 1
        val i3 = -((i or 0x25) and i1.inv())
        // i2 is twice (i or 0x25) and i3 is minus (i xor 0x25), so i4 equals i + 37.
        val i4 = (i2 and i3) + (i3 or i2)
        lastResult = i4 % 128
        val equal: Boolean = sameFrame(p1, p2)
        val i6 = lastResult
        val i7 = (i6 and 0x63) + (i6 or 0x63)
        stateCounter = i7 % 128
        return equal
    }

    private fun sameFrame(first: BlurModels.CaptureError?, second: BlurModels.CaptureError?): Boolean {
        val z: Boolean
        val i = stateCounter
        val i1 = ((i or 0x34) shl 1) - (i xor 0x34) - 1
        val i2 = i1 % 128
        lastResult = i2
        // Taken only when both arguments are the same object or both are null; equal but distinct
        // objects go to the else branch.
        if ((if (second === first) 0 else 1) != 1) {
            val i4 = (((i2 xor 0x69) or (i2 and 0x69)) shl 1) - ((i2 and 0x69.inv()) or (i2.inv() and 0x69))
            stateCounter = i4 % 128
            // i4 is i2 + 105, so z is true only when i2 is even; for example, i2 = 52 gives i4 =
            // 157 and true.
            z = (if (i4 % 2 == 0) 1 else 0) != 1
            val i5 = i2 xor 0x55
            val i6 = ((i2 and 0x55) or i5) shl 1
            val i7 = -i5
            val i8 = ((i6 or i7) shl 1) - (i7 xor i6)
            // Overwrites the value set above with i2 + 85.
            stateCounter = i8 % 128
        } else {
            val i4 = i2 and 0x2b
            val i5 = i4.inv() and (i2 or 0x2b)
            val i6 = -(-(i4 shl 1))
            // i5 is i2 xor 0x2b and i6 is twice (i2 and 0x2b), so i7 equals i2 + 43.
            val i7 = ((i5 or i6) shl 1) - (i6 xor i5)
            stateCounter = i7 % 128
            z = false
        }
        val falseResult = z
        val i4 = stateCounter
        // Equals stateCounter + 51 and only feeds lastResult; falseResult is the value returned.
        val trueResult = (i4 and 0x34) + (i4 or 0x34) - 0 - 1
        lastResult = trueResult % 128
        if ((if (trueResult % 2 != 0) 54 else 74) != 74) {
            throw NullPointerException()
        }
        return falseResult
    }
}
