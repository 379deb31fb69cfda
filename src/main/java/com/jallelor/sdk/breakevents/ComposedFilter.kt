/*
 * Runs the composed shader through KeywordActions: each performAction call runs invokeExtends and
 * invokeProtected, and only the first adds invokePrivate, invokeSwitch and invokeContinue.
 */
package com.jallelor.sdk.breakevents

import android.content.Context
import com.jallelor.sdk.R
import com.jallelor.sdk.blur.PreviewController
import com.jallelor.sdk.framebuffer.GLUtils

internal class ComposedFilter(context: Context, previewController: PreviewController): KeywordActions(previewController) {
	private var initialized = false
	override fun isSupported(): Boolean {
		// With scrambleIndex at 1, next is 86, so isSupported returns true.
		val next = scrambleIndex + 85
		scrambleSeed = next % 128
		return next % 2 == 0
	}

	override fun performAction() {
		val current = scrambleIndex
		val common = current and 0x2f
		val carry = ((current xor 0x2f) or common) shl 1
		val negated = -((current or 0x2f) and common.inv())
		// The bit steps give carry 94 and negated −46, whose sum 48 equals index plus 0x2f.
		val sum = (carry xor negated) + ((negated and carry) shl 1)
		scrambleSeed = sum % 128
		invokeExtends()
		invokeProtected()
		// The check comes after the two base calls, so they have already run by the time it can
		// throw.
		if (sum % 2 != 0) {
			throw ArithmeticException("/ by zero")
		}
		if (!initialized) {
			invokePrivate()
			invokeSwitch()
			invokeContinue()
			initialized = true
			val index = scrambleIndex
			val shared = index and 0x65
			val merged = (index xor 0x65) or shared
			scrambleSeed = (((shared or merged) shl 1) - (merged xor shared)) % 128
		}
		val last = scrambleIndex
		scrambleSeed = ((last and 0x67) + (last or 0x67)) % 128
	}

	init {
		offset = GLUtils.loadProgram(context, R.raw.vertex_crop, R.raw.fragment_composed_lite)
	}

	companion object {
		// Parity counters; the throwing branches are only taken on odd values.
		private var scrambleSeed = 0
		private var scrambleIndex = 1
	}
}
