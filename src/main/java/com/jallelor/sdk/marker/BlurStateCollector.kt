/*
 * Forwards each emitted blur state, with the preview controller, to collectState on the main
 * dispatcher.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

internal class BlurStateCollector(
    private val scope: CoroutineScope,
    private val host: PreviewController
) : FlowCollector<BlurModels.State> {
    override suspend fun emit(value: BlurModels.State) {
        CoroutineUtils.trace(scope)
        // collectState itself runs on the caller's dispatcher; only the block it returns runs on
        // Main, and emit suspends until that block completes.
        withContext(Dispatchers.Main, collectState(value, host))
    }
}
