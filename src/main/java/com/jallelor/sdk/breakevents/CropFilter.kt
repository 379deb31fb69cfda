/*
 * Runs the crop shader; performAction calls invokeExtends once per call, with no one-time setup.
 */
package com.jallelor.sdk.breakevents

import android.content.Context
import com.jallelor.sdk.R
import com.jallelor.sdk.blur.PreviewController
import com.jallelor.sdk.framebuffer.GLUtils

internal class CropFilter(context: Context, previewController: PreviewController): KeywordActions(previewController) {
	override fun performAction() {
		val seed = scrambleSeed
		val flipped = (seed and 0x23.inv()) or (seed.inv() and 0x23)
		val carry = (seed and 0x23) shl 1
		// Adds 0x23 to the seed: from the starting 0, scrambleIndex becomes 35, and the next lines
		// then set scrambleSeed to 35 + 91 = 126.
		scrambleIndex = ((flipped xor carry) + ((carry and flipped) shl 1)) % 128
		invokeExtends()
		val index = scrambleIndex
		scrambleSeed = ((index and 0x5b) + (index or 0x5b)) % 128
	}

	init {
		offset = GLUtils.loadProgram(context, R.raw.vertex_crop, R.raw.fragment_crop)
	}

	companion object {
		private var scrambleIndex = 1
		private var scrambleSeed = 0
	}
}
