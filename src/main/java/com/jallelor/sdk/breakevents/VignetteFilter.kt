/*
 * Runs the vignette shader; only the first performAction call runs invokeThrows and invokeBoolean,
 * and later calls just reset scrambleIndex and return.
 */
package com.jallelor.sdk.breakevents

import android.content.Context
import com.jallelor.sdk.R
import com.jallelor.sdk.blur.PreviewController
import com.jallelor.sdk.framebuffer.GLUtils

internal class VignetteFilter(context: Context, previewController: PreviewController): KeywordActions(previewController) {
	private var initialized = false
	override fun performAction() {
		val seed = scrambleSeed
		// Reads scrambleSeed, which stays 0 in this class, so entry is 0 + 49 = 49, odd, and the
		// even check does not throw.
		val entry = (seed and 0x31) + (seed or 0x31)
		scrambleIndex = entry % 128
		if (entry % 2 == 0) {
			throw ArithmeticException("/ by zero")
		}
		if (initialized) {
			scrambleIndex = (scrambleSeed + 60 - 1) % 128
			return
		}
		invokeThrows()
		invokeBoolean()
		initialized = true
		val current = scrambleSeed
		val sum = (current and 0x4a) + (current or 0x4a)
		// This value, 73, is replaced on the next line by 0 + 59.
		scrambleIndex = (((sum or -1) shl 1) - sum.inv()) % 128
		scrambleIndex = (scrambleSeed + 60 - 1) % 128
	}

	init {
		offset = GLUtils.loadProgram(context, R.raw.vertex_default, R.raw.fragment_vignette)
	}

	companion object {
		// Parity counters; the throwing branch is only taken on even values.
		private var scrambleIndex = 1
		private var scrambleSeed = 0
	}
}
