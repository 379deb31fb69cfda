/*
 * Runs one suspending step: it polls, waits for the state's frame and then emits.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.flow.FrameProcessor2.FlashUtil

internal class SuspendingStateHandler(
    private val owner: FrameProcessor2,
    private val state: FlashUtil
) {

    suspend fun run() {
        owner.pollFrame()
        // Any FlashUtil other than FlashingFrameProcess makes this cast throw.
        val frame = (state as FlashUtil.FlashingFrameProcess).frame
        FrameProcessor2.awaitFrame(owner, frame)
        owner.delegateEmit()
    }
}
