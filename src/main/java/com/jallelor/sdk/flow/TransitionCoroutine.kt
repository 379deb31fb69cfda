/*
 * Picks the FrameProcessor2 handler that matches a transition side effect and starts it as a child
 * coroutine of the scope it is given.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.FrameProcessor2.FlashUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the side effect of a state transition by launching the matching handler
 * of [owner] in the given scope.
 */
internal class TransitionCoroutine(
    private val action: FlashUtil?,
    private val owner: FrameProcessor2
) : suspend (CoroutineScope) -> Unit {

    /**
     * Returns as soon as the handler is launched; the handler runs as a child of scope, so
     * cancelling scope cancels it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A null side effect, or a subtype not matched below, launches nothing.
        if (action != null) {
            if (action is FlashUtil.CannyFrameProcess) {
                scope.launch { owner.show(action) }
            } else if (action is FlashUtil.FlashingFrameProcess) {
                scope.launch { owner.onImageCaptured(action) }
            } else if (action is FlashUtil.SendView) {
                scope.launch { owner.show(action) }
            } else if (action is FlashUtil.Idle) {
                scope.launch { owner.show() }
            } else if (action is FlashUtil.FlashWithColor) {
                scope.launch { owner.onImageProcessed(action) }
            }
        }
    }
}
