/*
 * Passes each collected sensor event to the given sampler's handleReading.
 */
package com.jallelor.sdk.flow

import kotlinx.coroutines.flow.FlowCollector

class SampleCollector(private val sampler: SensorSampler): FlowCollector<SensorEvent2> {
  override suspend fun emit(value: SensorEvent2) {
    sampler.handleReading(value)
  }

}
