package com.jallelor.sdk.flow

import android.content.Context
import android.graphics.Bitmap
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.capture.CaptureState
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.frame.FeatureExtractor
import com.jallelor.sdk.frame.FrameSink
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.utils.BaseCoroutineScope
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The base of the capture processors (the GPA flash capture and the LA scan), the session's frame
 * sink: it takes each camera frame ([onCameraFrame]), finds the face in its bitmap and hands frame
 * and face to [processFrame]. It holds the capture's timer ([timeoutMillis], ending with
 * [CaptureModels.SessionEvent.Closed] and [CaptureModels.SessionEvent.Ended] on [sessionEvents]), its tracking state and the packets the
 * processor sends the server. [commands] are the frames' commands to the encoder.
 */
abstract class CaptureBase(
    context: Context,
    cameraFrame: CameraFrame,
    private val settings: SessionSettings,
    private val featureExtractor: FeatureExtractor,
    orientation: StateFlow<Orientation>,
    commands: MutableSharedFlow<Command>,
    private val frames: MutableSharedFlow<Packet>,
    private val sessionEvents: MutableSharedFlow<CaptureModels.SessionEvent>,
    timeoutMillis: MutableStateFlow<Long>,
    dispatcher: CoroutineDispatcher,
) : BaseCoroutineScope(dispatcher), FrameSink {
    /** The LA scan's stage number; the GPA capture has none. */
    open val stage: Int = 0
    private val tracker = CaptureState(context)
    private val timer = CaptureTimer(timeoutMillis.value)
    private val nextFrames = MutableSharedFlow<CameraSession>(extraBufferCapacity = 1)
    private val received = AtomicInteger()

    override suspend fun onCameraFrame(cameraSession: CameraSession) {
        received.incrementAndGet()
        nextFrames.tryEmit(cameraSession)
        processCameraState(cameraSession)
    }

    override fun getFrameCount(): Int = received.get()

    /** One frame and the face found in it, if any. */
    abstract suspend fun processFrame(cameraSession: CameraSession, bitmap: Bitmap, faceFeature: FaceFeature?)

    /** One camera frame: the face is looked for in its bitmap, then the frame goes to [processFrame]. */
    open suspend fun processCameraState(state: CameraSession) {
        val bitmap = state.bitmap ?: return
        processFrame(state, bitmap, featureExtractor.extractFeature(bitmap))
    }

    /** Waits for the camera's next frames, at most [frames] of them, after [session]. */
    internal suspend fun awaitNext(session: CameraSession, frames: Int) {
        var seen = 0
        nextFrames.first { it !== session && ++seen >= frames }
    }

    fun captureTimer(): CaptureTimer = timer

    fun captureTracker(): CaptureState = tracker

    fun getJob(): Job = job

    fun getOptions(): SessionSettings = settings

    /** How many times a step is tried again. */
    open fun limit(): Int = 0

    /** The capture's time limit: it runs from the start and ends the session unless stopped. */
    inner class CaptureTimer(millis: Long) {
        private val running: Job = launch {
            delay(millis)
            // The screen closes as when the user closes it: the session is cancelled and stops.
            sessionEvents.emit(CaptureModels.SessionEvent.Closed)
            sessionEvents.emit(CaptureModels.SessionEvent.Ended)
        }

        fun stop() {
            running.cancel()
        }
    }

    companion object {
        /** The packets this processor sends the server. */
        @JvmStatic
        fun getFrames(base: CaptureBase): MutableSharedFlow<Packet> = base.frames
    }
}
