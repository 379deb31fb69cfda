/*
 * Reacts to an animation start on a RingAnimationView by running the supplied callback, setting
 * the view's base paint to FILL_AND_STROKE and enabling its highlight. Two companion counters each
 * advance by a constant mod 128, and the first step's parity picks between branches that make
 * those calls in the same order.
 */
package com.jallelor.sdk.privateoverlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Paint

class FillStyleListener internal constructor(private val callback: () -> Unit,
                        private val owner: RingAnimationView) : AnimatorListenerAdapter(){
    companion object {
        // Shared counters; their parity selects which guarded branch runs.
        private var LEGEND_2: Int = 0
        private var NON_NULL: Int = 1
    }

    override fun onAnimationStart(animation: Animator) {
        val LEGEND_3: Int = LEGEND_2
        val masked: Int = LEGEND_3 and 65
        val merged: Int = -(-((LEGEND_3 xor 65) or masked))
        // Reduces to LEGEND_3 + 65 because masked lies within merged; from 0 this gives 65, odd,
        // so the first branch runs.
        val sum: Int = (masked and merged) + (merged or masked)
        NON_NULL = sum % 128
        if ((if (sum % 2 == 0) 81 else 50) != 81) {
            callback()
            owner.getBasePaint().style = Paint.Style.FILL_AND_STROKE
            owner.enableHighlight()
        } else {
            callback()
            owner.getBasePaint().style = Paint.Style.FILL_AND_STROKE
            owner.enableHighlight()
            2 / 0
        }
        val LEGEND_5: Int = NON_NULL
        val flipped: Int = LEGEND_5 xor 107
        val doubled: Int = ((LEGEND_5 and 107) or flipped) shl 1
        val negated: Int = -flipped
        val total: Int = (doubled and negated) + (doubled or negated)
        LEGEND_2 = total % 128
        val parity: Int = total % 2
    }
}
