/*
 * Receives nullable target states and, for each non-null one, traces the scope, pushes false into
 * the controller's state flow and then resizes the view on the main dispatcher.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class PreviewCollector constructor(
    private val scope: CoroutineScope,
    private val controller: PreviewController
): FlowCollector<CaptureModels.TargetState?> {

    override suspend fun emit(value: CaptureModels.TargetState?) {
        // Null states are ignored
        if (value != null) {
            CoroutineUtils.trace(scope)

            // This runs before the resize, so false is emitted to stateFlow ahead of the view
            // change.
            controller.stateFlow.emit(false)

            // The view has to be resized on the main thread
            withContext(Dispatchers.Main) {
                controller.resizeView(value)
            }
        }
    }
}
