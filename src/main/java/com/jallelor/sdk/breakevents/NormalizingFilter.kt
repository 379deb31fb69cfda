/*
 * Loads the normalizing shader into offset; performAction makes no base calls and only updates the
 * companion counter.
 */
package com.jallelor.sdk.breakevents

import android.content.Context
import com.jallelor.sdk.R
import com.jallelor.sdk.blur.PreviewController
import com.jallelor.sdk.framebuffer.GLUtils

internal class NormalizingFilter(context: Context, previewController: PreviewController): KeywordActions(previewController) {
	override fun performAction() {
		val index = scrambleIndex
		// Doubling the OR and subtracting the XOR gives index plus 0x55: 170 − 84 = 86.
		scrambleSeed = (((index or 0x55) shl 1) - (index xor 0x55)) % 128
	}

	init {
		offset = GLUtils.loadProgram(context, R.raw.vertex_default, R.raw.fragment_normalizing)
	}

	companion object {
		private var scrambleIndex = 1
		private var scrambleSeed = 0
	}
}
