package com.jallelor.sdk

import com.jallelor.sdk.capture.FrameMetrics

/** What the face analysis of one frame tells the capture flow. */
object ViewStates {
    enum class AnimationPhase {
        TOO_CLOSE, READY, TOO_BRIGHT, TOO_FAR, NO_FACE, NO_FACE_PATH, END_FACE_PATH;

        /** The phase's name as the server's lux data reports it. */
        val stateName: String
            get() = name.lowercase()
    }

    class AnalysisResult(val phase: AnimationPhase, val metrics: FrameMetrics) {
        /** The metrics of the face this result was taken from. */
        fun takeFace(): FrameMetrics = metrics
    }
}
