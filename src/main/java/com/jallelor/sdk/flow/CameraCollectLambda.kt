package com.jallelor.sdk.flow

/**
 * Coroutine body that hands the frame of a [FrameProcessor2.FlashUtil.CannyFrameProcess] state
 * to the owner and runs the owner's follow-up steps in order.
 */
internal class CameraCollectLambda(
	private val owner: FrameProcessor2,
	private val scope: FrameProcessor2.FlashUtil
) {
	suspend fun invokeSuspend() {
		// Throws ClassCastException unless scope is a CannyFrameProcess state.
		val frame = (scope as FrameProcessor2.FlashUtil.CannyFrameProcess).frame
		FrameProcessor2.delegateSuper(owner, frame)
		FrameProcessor2.pollFrame(owner)

		// The frame is read again after pollFrame rather than reused from above.
		val frame2 = (scope as FrameProcessor2.FlashUtil.CannyFrameProcess).frame
		FrameProcessor2.delegateInt(owner, frame2)
		FrameProcessor2.delegateEmit(owner)
	}
}
