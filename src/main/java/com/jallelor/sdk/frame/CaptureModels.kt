package com.jallelor.sdk.frame

import com.jallelor.sdk.flow.CameraSession

/** What the capture screen shows. */
object CaptureModels {
    /** Where the face stands against the target oval. */
    enum class TargetState { TOO_CLOSE, READY, TOO_BRIGHT, TOO_FAR, NO_TARGET }

    /** What happens to the capture session, as the screen follows it. */
    sealed class SessionEvent {
        class FrameSample(val score: Double?) : SessionEvent()

        object Ready : SessionEvent()

        object FlashStart : SessionEvent()

        object Opened : SessionEvent()

        object Closed : SessionEvent()

        object Ended : SessionEvent()

        /** The screen brightness to set, 0 to 1; null leaves it. */
        class Brightness(val level: Double?) : SessionEvent()
    }

    enum class CountdownEvent { COUNTDOWN, COUNTDOWN_COMPLETE }

    /** One step of the capture: the blur mode, and how long the blur takes to come in and go out, in ms. */
    class CaptureStep(private val mode: CameraSession.BlurMode, private val inMillis: Long, private val outMillis: Long) {
        fun blurMode(): CameraSession.BlurMode = mode

        fun blurIn(): Long = inMillis

        fun blurOut(): Long = outMillis
    }
}
