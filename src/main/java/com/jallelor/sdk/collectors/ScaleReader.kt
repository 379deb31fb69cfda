/*
 * Reads the scale from the telemetry config flow's current value, cast to FlowPayload and
 * converted to Float.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.default_.ScaleSource
import com.jallelor.sdk.utils.FlowPayload

internal class ScaleReader(private val context: EventReporter) : ScaleSource {
    override fun readScale(): Float {
        return (context.getTelemetry().getConfigState().getConfigFlow().value as FlowPayload).scaleValue().toFloat()
    }
}
