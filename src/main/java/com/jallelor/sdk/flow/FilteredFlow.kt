/*
 * Passes upstream strings downstream only while the host's session is running. Collecting wraps
 * the downstream collector in a FilteringCollector, which rechecks the session for each value.
 */
package com.jallelor.sdk.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(private val upstream:Flow<String>, private val host: CameraController) : Flow<String>
{
	override suspend fun collect(collector: FlowCollector<String>) {
		upstream.collect(FilteringCollector(collector, host))
	}

	class FilteringCollector(private val downstream:FlowCollector<String>, private val host: CameraController) : FlowCollector<String>
	{
		override suspend fun emit(value: String) {
			// Values that arrive while the session is not running are dropped here, not buffered.
			if (CameraController.sessionOf(host).isRunning) {
				downstream.emit(value)
			}
		}
	}
}
