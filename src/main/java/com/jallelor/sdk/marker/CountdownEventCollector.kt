/*
 * Turns each collected capture step into a new CaptureStartAction, run on the main dispatcher
 * against the shared preview controller.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/** Runs a [CaptureStartAction] for every capture step it receives. */
public final class CountdownEventCollector(
    private val previewController: PreviewController
) : FlowCollector<CaptureModels.CaptureStep> {

    override suspend fun emit(value: CaptureModels.CaptureStep) {
        // withContext suspends emit until the action's call returns, so each step's action
        // finishes that call before this collector takes the next value.
        withContext(Dispatchers.Main) { CaptureStartAction(previewController, value)() }
    }
}
