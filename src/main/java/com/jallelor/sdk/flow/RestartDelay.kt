/*
 * Suspends for three seconds, then restarts the processor's state; cancelling the coroutine during
 * the wait skips the restart.
 */
package com.jallelor.sdk.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RestartDelay(
    private val processor: FrameProcessor2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(3000)
        processor.restartState()
    }
}
