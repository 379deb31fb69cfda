package com.jallelor.sdk.utils

/** The samples one telemetry flow has collected so far: timestamps, durations or 1/0 results. */
class FlowPayload private constructor(val values: List<Double>) {

    fun plus(value: Double): FlowPayload = FlowPayload(values + value)

    /** Samples per second, reading the values as millisecond timestamps. */
    fun frameRate(): Double {
        if (values.size < 2) return 0.0
        val span = values.last() - values.first()
        return if (span <= 0.0) 0.0 else (values.size - 1) * 1000.0 / span
    }

    fun average(): Double = if (values.isEmpty()) 0.0 else values.average()

    /** The latest sample, 0 before the first. */
    fun scaleValue(): Double = values.lastOrNull() ?: 0.0

    fun coordinate(): Double = scaleValue()

    companion object {
        @JvmStatic
        fun initial(): FlowPayload = FlowPayload(emptyList())
    }
}
