package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.Orientation

import kotlinx.coroutines.flow.FlowCollector

internal class OrientationCollector(private val downstream: FlowCollector<Orientation?>) : FlowCollector<Orientation?> {
    // Only non-null orientations that are not ignored are passed on.
    override suspend fun emit(value: Orientation?) {
        // Null is checked first so isIgnored is only called on a real orientation.
        if (value != null && !value.isIgnored()) {
            downstream.emit(value)
        }
    }
}
