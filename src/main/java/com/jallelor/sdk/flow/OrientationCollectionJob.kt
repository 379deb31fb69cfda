/*
 * Runs one collection of the orientation source into an OrientationCheckCollector for the owner,
 * with filtering applied in between.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.Orientation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class OrientationCollectionJob(
    private val flowSource: Flow<Orientation?>,
    private val owner: OrientationOwner
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until flowSource completes; null and ignored orientations are dropped before
        // they reach the check collector.
        OrientationFlow(flowSource).collect(OrientationCheckCollector(owner))
    }
}
