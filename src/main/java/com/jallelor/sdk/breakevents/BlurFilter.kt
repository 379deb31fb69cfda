/*
 * Drives a blur shader through the KeywordActions base: the constructor stores the loaded program
 * in offset, and performAction runs a one-time setup pass, then a different pass on later calls.
 * Setup hands offset to BlurRenderer.setup before three base calls.
 */
package com.jallelor.sdk.breakevents

import android.content.Context
import com.jallelor.sdk.R
import com.jallelor.sdk.blur.BlurRenderer
import com.jallelor.sdk.blur.PreviewController
import com.jallelor.sdk.framebuffer.GLUtils

internal class BlurFilter(context: Context, previewController: PreviewController): KeywordActions(previewController) {
	private val renderer = BlurRenderer()
	private var initialized = false
	override fun performAction() {
		val entry = scrambleIndex + 15
		scrambleSeed = entry % 128
		if (entry % 2 != 0) {
			throw NullPointerException()
		}
		// The first call returns after setup, so invokeDefault, invokePackage and invokeFinally
		// run only from the second call on.
		if (!initialized) {
			renderer.setup(offset)
			invokeThrows()
			invokeStrictfp()
			invokeAbstract()
			initialized = true
			val next = scrambleIndex + 23
			scrambleSeed = next % 128
			if (next % 2 != 0) {
				throw ArithmeticException("/ by zero")
			}
			return
		}
		invokeDefault()
		invokePackage()
		invokeFinally()
		val index = scrambleIndex
		// Equals index plus 0x39: 1 + 57 = 58, even, so no exception.
		val sum = (index and 0x39) + (index or 0x39)
		scrambleSeed = sum % 128
		if (sum % 2 != 0) {
			throw NullPointerException()
		}
	}

	init {
		offset = GLUtils.loadProgram(context, R.raw.vertex_default, R.raw.fragment_blur_with_hoval)
	}

	companion object {
		// Parity counters; the throwing branches are only taken on odd values.
		private var scrambleIndex = 1
		private var scrambleSeed = 0

		init {
			// Runs once when the class loads: 27 + 0 - 1 = 26, even.
			val mixed = (scrambleIndex xor 0x1a) + ((scrambleIndex and 0x1a) shl 1) - 1
			scrambleSeed = mixed % 128
			if (mixed % 2 != 0) {
				throw ArithmeticException("/ by zero")
			}
		}
	}
}
