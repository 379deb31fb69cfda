/*
 * Forwards each collected string to the preview controller on the main dispatcher, and drops
 * values that arrive while capture is inactive.
 */
package com.jallelor.sdk.marker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class StringFlowCollector(private val controller: PreviewController) : FlowCollector<String> {

    override suspend fun emit(value: String) {

        if (controller.captureState.isActive()) {
            // The collector suspends here until the controller has handled the value on Main.
            withContext(Dispatchers.Main) {
                controller.emitToController(value)
            }
        }
    }
}
