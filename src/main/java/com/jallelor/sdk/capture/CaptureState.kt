package com.jallelor.sdk.capture

import android.content.Context

/**
 * Where a capture stands: tracking the face, then capturing frames. In strict mode the analyser's
 * hints are not shown (no fair play).
 */
class CaptureState(context: Context) {
    enum class Stage { TRACKING, CAPTURING }

    @Volatile
    private var stage = Stage.TRACKING

    @Volatile
    private var strict = false

    val fairPlay: Boolean
        get() = !strict

    fun setState(strict: Boolean) {
        this.strict = strict
    }

    fun moveTo(stage: Stage) {
        this.stage = stage
    }

    fun isTracking(): Boolean = stage == Stage.TRACKING

    fun isCapturing(): Boolean = stage == Stage.CAPTURING

    /** Past tracking. */
    fun isReady(): Boolean = stage != Stage.TRACKING

    fun value(): Int = stage.ordinal
}
