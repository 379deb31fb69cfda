package com.jallelor.sdk.flow

/**
 * One window of motion-sensor readings: its sequence number, the window's start, the time of its
 * last reading, and per sensor type the latest reading and how many arrived.
 */
data class SensorSample(
    val sensorId: Int,
    val startTimeStampMs: Long,
    val lastTimeStampMs: Long,
    val readings: Map<Int, SensorEvent2>,
    val counts: Map<Int, Int>,
)
