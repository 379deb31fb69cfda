/*
 * Passes each non-null integer from the collected flow to the owner's socket as the quality
 * setting; null values are skipped.
 */
package com.jallelor.sdk.flow

import kotlinx.coroutines.flow.FlowCollector

class QualityCollector(private val owner: StreamerFlow) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        if (value != null) owner.socket.setQuality(value)
    }
}
