package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.l0_2
import kotlinx.coroutines.withContext
import kotlinx.coroutines.z0_2

/**
 * Passes each collected blur state to host.
 */
internal class StateCollector(
    private val scope: l0_2,
    private val host: PreviewController
) : FlowCollector<BlurModels.State> {
    override suspend fun emit(value: BlurModels.State) {
        CoroutineUtils.trace(scope)
        // withContext suspends emit until this finishes, so states are handled one at a time, in
        // order.
        withContext(z0_2.c(), collectState(value, host))
    }
}
