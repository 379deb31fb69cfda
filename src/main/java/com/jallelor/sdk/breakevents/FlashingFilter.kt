/*
 * Runs the flashing shader; performAction calls invokePrivate on the first call, then
 * invokeProtected and invokeContinue on every call, since the setup branch falls through rather
 * than returning.
 */
package com.jallelor.sdk.breakevents

import android.content.Context
import com.jallelor.sdk.R
import com.jallelor.sdk.blur.PreviewController
import com.jallelor.sdk.framebuffer.GLUtils

internal class FlashingFilter(context: Context, previewController: PreviewController): KeywordActions(previewController) {
	private var initialized = false
	override fun performAction() {
		val current = scrambleIndex
		val common = current and 0x27
		val merged = (current xor 0x27) or common
		// Computes index plus 0x27, 40 here; the setup branch overwrites it.
		scrambleSeed = (((common or merged) shl 1) - (common xor merged)) % 128
		if (!initialized) {
			scrambleSeed = (current + 16 - 1) % 128
			invokePrivate()
			initialized = true
			val index = scrambleIndex
			scrambleSeed = ((index and 0x3d) - (index or 0x3d).inv() - 1) % 128
		}
		invokeProtected()
		invokeContinue()
		// 1 + 51 − 2 = 50, even, so no exception with scrambleIndex at 1.
		val next = scrambleIndex + 51 - 1 - 1
		scrambleSeed = next % 128
		if (next % 2 != 0) {
			throw NullPointerException()
		}
	}

	init {
		offset = GLUtils.loadProgram(context, R.raw.vertex_default, R.raw.fragment_flashing_lite)
	}

	companion object {
		// Parity counters; the throwing branches are only taken on odd values.
		private var scrambleSeed = 0
		private var scrambleIndex = 1
	}
}
