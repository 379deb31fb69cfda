package com.jallelor.sdk.components

/** Face-detector telemetry, told of the detector's start and of each frame it looks at. */
interface FaceSession {
    fun onCreated()

    fun onFrame()

    fun onFaceFound()

    /** One frame's clock time and the time its detection took, in milliseconds. */
    suspend fun submitMetrics(frameTimestamp: Long, detectTime: Long)
}
