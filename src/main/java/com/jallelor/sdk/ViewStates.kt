package com.jallelor.sdk

import com.jallelor.sdk.capture.FrameMetrics

/** What the face analysis of one frame tells the capture flow. */
object ViewStates {
    enum class AnimationPhase { TOO_CLOSE, READY, TOO_BRIGHT, TOO_FAR, NO_FACE, NO_FACE_PATH, END_FACE_PATH }

    class AnalysisResult(val phase: AnimationPhase, val metrics: FrameMetrics)
}
