/*
 * Runs the Sobel shader; the first performAction call runs invokeVolatile, and every call passes
 * two parity checks on scrambleIndex, one before and one after that setup.
 */
package com.jallelor.sdk.breakevents

import android.content.Context
import com.jallelor.sdk.R
import com.jallelor.sdk.blur.PreviewController
import com.jallelor.sdk.framebuffer.GLUtils

internal class SobelFilter(context: Context, previewController: PreviewController): KeywordActions(previewController) {
	private var initialized = false
	override fun performAction() {
		val current = scrambleIndex
		val flipped = current xor 0x5b
		val carry = (current and 0x5b) shl 1
		// Adds 0x5b to index as XOR plus shifted AND: 1 + 91 = 92, even.
		val sum = (flipped xor carry) + ((flipped and carry) shl 1)
		scrambleSeed = sum % 128
		if (sum % 2 != 0) {
			throw ArithmeticException("/ by zero")
		}
		if (!initialized) {
			scrambleSeed = (((current or 0x69) shl 1) - (current xor 0x69)) % 128
			invokeVolatile()
			initialized = true
			scrambleSeed = (scrambleIndex + 34 - 1) % 128
		}
		val index = scrambleIndex
		// Gives index plus 0x19: 50 − 24 = 26, even, so the final check passes.
		val next = ((index or 0x19) shl 1) - (index xor 0x19)
		scrambleSeed = next % 128
		if (next % 2 != 0) {
			throw NullPointerException()
		}
	}

	init {
		offset = GLUtils.loadProgram(context, R.raw.vertex_default, R.raw.fragment_sobel_lite)
	}

	companion object {
		// Parity counters; the throwing branches are only taken on odd values.
		private var scrambleSeed = 0
		private var scrambleIndex = 1
	}
}
