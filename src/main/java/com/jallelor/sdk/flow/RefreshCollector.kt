/*
 * Calls the owning session's refresh once for every Unit collected from the flow.
 */
package com.jallelor.sdk.flow

import kotlinx.coroutines.flow.FlowCollector

internal class RefreshCollector(
    private val owner: CaptureSession,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        owner.refresh()
    }
}
