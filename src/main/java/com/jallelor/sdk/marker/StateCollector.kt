/*
 * Collects session events: each is traced against the scope, then handled by a fresh
 * BrightnessUpdater on the main dispatcher.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.utils.trace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class StateCollector(
    private val scope: CoroutineScope,
    private val host: PreviewController
) : FlowCollector<CaptureModels.SessionEvent> {
    override suspend fun emit(value: CaptureModels.SessionEvent) {
        scope.trace()
        // Emit suspends until the update finishes on Main, which reaches the host's window and
        // listener.
        withContext(Dispatchers.Main) { BrightnessUpdater(value, host).update() }
    }
}
