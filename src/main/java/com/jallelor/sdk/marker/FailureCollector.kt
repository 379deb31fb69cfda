/*
 * Collects terminal markers from a flow and passes each one to the controller's terminate call.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.TerminalMarkers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class FailureCollector(private val controller: PreviewController) : FlowCollector<TerminalMarkers> {
    override suspend fun emit(value: TerminalMarkers) {
        // Emit suspends until terminate has run on the main thread.
        withContext(Dispatchers.Main) {
            controller.terminate(value)
        }
    }
}
