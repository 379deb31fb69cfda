package com.jallelor.sdk.frame

import android.graphics.Rect
import com.jallelor.sdk.frame.status.CaptureEvent

/** What the liveness scan shows: the blur around the face and the scan's state. */
object BlurModels {
    /** How far the scan has come: [current] of [total]. */
    class BlurSample(val current: Double, val total: Double) {
        fun progress(): Double = if (total == 0.0) 0.0 else current / total
    }

    /** The blur around the face during the LA scan: on around its rectangles while tracking, else off. */
    sealed class Blur : CaptureEvent {
        class Active(val targetRect: Rect, val prevRect: Rect, val outerRect: Rect, val windowRect: Rect) : Blur()

        object Inactive : Blur()
    }

    /** A capture problem to show the user, by its message. */
    class CaptureError(val message: String)

    sealed class State : CaptureEvent {
        /** Waiting: for the scan to start, or, once [finished], for the primary frame. */
        class Idle(private val finished: Boolean) : State() {
            fun isFinished(): Boolean = finished
        }

        /** The debug rectangles: face, crop, output and full frame. */
        class Ready(val greenRect: Rect?, val redRect: Rect?, val blueRect: Rect?, val magentaRect: Rect?) : State()

        object Busy : State()

        object Finished : State()

        object Paused : State()
    }
}
