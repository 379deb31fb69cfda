/*
 * Rebuilds and installs the RingAnimationView's path from its current points for each float it
 * receives, then redraws, called as a one-argument function. Unlike ScaleListener it keeps no copy
 * of the value.
 */
package com.jallelor.sdk.privateoverlay

import kotlin.jvm.internal.Lambda

internal class ZoomListener(private val owner: RingAnimationView) : Lambda<Unit>(1), (Float) -> Unit {
    companion object {
        // Shared counters; their parity selects which guarded branch runs.
        private var split: Int = 0
        private var hashCode: Int = 1
    }

    fun refreshView(f: Float) {
        val IntTest2: Int = split + 97
        hashCode = IntTest2 % 128
        val parity: Int = IntTest2 % 2

        val view: RingAnimationView = owner
        val currentPoints = view.getCurrentPoints()
        val path = currentPoints.computePath(f)
        view.setPath(path)

        owner.invalidate()

        val ArrayDeque2: Int = split
        val sum: Int = ((ArrayDeque2 or 32) shl 1) - (ArrayDeque2 xor 32)
        // Adding -1 leaves ArrayDeque2 + 31; from 0 this is 31, odd, so the guarded block is
        // skipped.
        val total: Int = (sum and 0.inv()) + (sum or -1)
        hashCode = total % 128
        if ((if (total % 2 == 0) 54 else 14) != 14) {
            85 / 0
        }
    }

    override fun invoke(p1: Float) {
        val p3: Int = split
        val masked: Int = p3 and 97
        val sum: Int = masked + ((p3 xor 97) or masked)
        hashCode = sum % 128
        val parity: Int = sum % 2

        refreshView(p1)
        val ArrayDeque3: Int = hashCode
        val masked2: Int = ArrayDeque3 and 77
        val merged: Int = (ArrayDeque3 xor 77) or masked2
        // Equals ArrayDeque3 + 77, since masked2 lies within merged; after the trace above, 31
        // gives 108 for split.
        val total: Int = ((masked2 or merged) shl 1) - (merged xor masked2)
        split = total % 128
        val totalParity: Int = total % 2
    }
}
