package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels

import kotlinx.coroutines.CoroutineScope

/** Reports the end of the countdown on the shared changes flow. */
internal final class CountdownCollectCoroutine(
    private val previewController: PreviewController
) : suspend (CoroutineScope) -> Unit {

    /**
     * Goes through class-level events, not this controller, so completion isn't tied to one
     * instance.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        PreviewController.events.changesFlow.emit(CaptureModels.CountdownEvent.COUNTDOWN_COMPLETE)
    }
}
