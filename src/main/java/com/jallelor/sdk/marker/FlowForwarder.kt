/*
 * Forwards each Boolean flow emission to PreviewController.onFlowEmission, discarding the emitted
 * value.
 */
package com.jallelor.sdk.marker

import kotlinx.coroutines.flow.FlowCollector

internal class FlowForwarder(private val outer: PreviewController) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        outer.onFlowEmission()
    }
}
