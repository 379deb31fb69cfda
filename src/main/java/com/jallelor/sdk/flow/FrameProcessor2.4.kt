package com.jallelor.sdk.flow

import com.jallelor.sdk.ViewStates
import com.jallelor.sdk.camera.CameraConfig
import com.jallelor.sdk.camera.CameraSource
import com.jallelor.sdk.frame.ExposureResult
import com.jallelor.sdk.frame.SessionEvent
import com.jallelor.sdk.utils.trace
import com.jallelor.sdk.view.CaptureView
import kotlinx.coroutines.flow.MutableSharedFlow

class FrameProcessor2(
    private val commandFlow: MutableSharedFlow<SessionEvent>,
    private val defaults: CameraSource,
    private val eventFlow: CameraConfig,
    private val commandFlow2: MutableSharedFlow<ExposureResult>
) : CaptureBase() {
    private var currentSession: ViewStates.AnalysisResult? = null
    /**
     * Must be assigned before runFlashSequence runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activeTask: CaptureView

    companion object

    // Starts flashing: announces it, stops the capture timer, starts the capture view
    // and reports the exposure as locked once the optional session hook has run.
    private suspend fun runFlashSequence() {
        trace(this)
        "*** START FLASHING *** ${defaults.describe()}"
        commandFlow.emit(SessionEvent.FlashStart)
        // Pending is emitted before the timer stops and capture starts, so collectors see it ahead
        // of ExposureLocked.
        commandFlow2.emit(ExposureResult.Pending)
        captureTimer().stop()
        activeTask.start(defaults.config(), eventFlow.config())
        // Skipped when currentSession or takeFace() is null; the lock is still reported.
        currentSession?.takeFace()?.let { launchSession("flashing_start", it) }
        commandFlow2.emit(ExposureResult.ExposureLocked(true))
    }

}
