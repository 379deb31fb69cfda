/*
 * Turns a float into a new path for a RingAnimationView and records it: storeValue builds the path
 * from the view's current points, installs it, writes the value into the shared FloatRef and
 * redraws. Because target is a Ref.FloatRef, whoever created it reads the latest value after each
 * call.
 */
package com.jallelor.sdk.privateoverlay

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class ScaleListener(private val owner: RingAnimationView,
                    private val target: Ref.FloatRef) : Lambda<Unit>(1), (Float) -> Unit {

    companion object {
        // Shared counters; their parity selects which guarded branch runs.
        private var BinaryDateTime: Int = 0
        private var SplitImpl: Int = 1
    }

    fun storeValue(f: Float) {
        val ArrayDeque: Int = BinaryDateTime + 55
        SplitImpl = ArrayDeque % 128
        val parity: Int = ArrayDeque % 2

        val view: RingAnimationView = owner
        val path = view.getCurrentPoints().computePath(f)
        view.setPath(path)

        // Written after the path is installed, so the ref holds the value the path was built from.
        this.target.element = f
        owner.invalidate()
        val ArrayDeque2: Int = BinaryDateTime + 109
        SplitImpl = ArrayDeque2 % 128
        val parity2: Int = ArrayDeque2 % 2
    }

    override fun invoke(p1: Float) {
        val IntTest2: Int = SplitImpl
        // Reduces to IntTest2 + 65; from 1 this stores 66.
        val sum: Int = (((IntTest2 xor 65) or (IntTest2 and 65)) shl 1) -
                (-((IntTest2.inv() and 65) or (IntTest2 and 65.inv()))).inv() - 1
        BinaryDateTime = sum % 128
        val parity: Int = sum % 2

        storeValue(p1)
        val ArrayDeque3: Int = BinaryDateTime
        val masked: Int = ArrayDeque3 and 43
        val merged: Int = -(-((ArrayDeque3 xor 43) or masked))
        val total: Int = (masked and merged) + (merged or masked)
        SplitImpl = total % 128
        val totalParity: Int = total % 2
    }
}
