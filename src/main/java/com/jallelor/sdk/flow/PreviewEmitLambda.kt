package com.jallelor.sdk.flow

/**
 * Coroutine body that emits the view state of a [FrameProcessor2.FlashUtil.SendView] state
 * on the owner's state flow.
 */
internal class PreviewEmitLambda(
	private val owner: FrameProcessor2,
	private val scope: FrameProcessor2.FlashUtil
) {
	suspend fun invokeSuspend() {
		// Throws ClassCastException unless scope is a SendView state.
		val state = (scope as FrameProcessor2.FlashUtil.SendView).getGpaViewState()
		FrameProcessor2.getStateFlow(owner).emit(state)
	}
}
