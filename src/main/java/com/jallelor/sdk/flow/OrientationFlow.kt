/*
 * Wraps an upstream orientation flow so that collectors only receive orientations that are
 * non-null and not ignored.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.Orientation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OrientationFlow(private val upstream: Flow<Orientation?>) : Flow<Orientation?> {

    override suspend fun collect(collector: FlowCollector<Orientation?>) {
        // Each call collects upstream again, through a new filtering wrapper around the given
        // collector.
        upstream.collect(OrientationCollector(collector))
    }

}
