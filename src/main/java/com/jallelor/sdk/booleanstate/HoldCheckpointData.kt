package com.jallelor.sdk.booleanstate

/** What the hold phase kept: frame counts, queue sizes and the blur scores of the first and best frame. */
data class HoldCheckpointData(
    val numberFrames: Int,
    val bestFrameNumber: Int,
    val maximumQueueSize: Int,
    val finalQueueSize: Int,
    val firstFrameScore: Double,
    val bestFrameScore: Double,
)
