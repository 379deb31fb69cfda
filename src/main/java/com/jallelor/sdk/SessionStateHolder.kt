package com.jallelor.sdk

import android.graphics.Bitmap
import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.capture.CameraEvent
import com.jallelor.sdk.codec.CodecSelector
import com.jallelor.sdk.frame.CropRect
import com.jallelor.sdk.frame.ErrorWrapper
import com.jallelor.sdk.frame.FrameEncoded
import com.jallelor.sdk.frame.Outcome
import com.jallelor.sdk.frame.Outcome2
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.frame.Status
import com.jallelor.sdk.frame.TerminalMarkers
import com.jallelor.sdk.new_.SessionSettings
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * One capture session's flows, which its parts share: the session's states and packets, what the
 * server, the camera, the screen and the encoder report, and the values the session keeps.
 */
internal class SessionStateHolder : StateFlows {
    private val encoderOutcomes = MutableSharedFlow<Outcome>(extraBufferCapacity = 16)
    private val previewSizes = MutableSharedFlow<Size>(extraBufferCapacity = 4)
    private val screenStatus = MutableSharedFlow<Status>(extraBufferCapacity = 4)
    private val scannerErrors = MutableSharedFlow<ErrorWrapper>(extraBufferCapacity = 4)
    private val encodedFrames = MutableSharedFlow<FrameEncoded>(extraBufferCapacity = 64)
    private val lastPreview = MutableStateFlow<Bitmap?>(null)
    private val streamerOutcomes = MutableSharedFlow<Outcome2>(extraBufferCapacity = 64)
    private val cameraEvents = MutableSharedFlow<CameraEvent>(extraBufferCapacity = 4)
    private val cameraFrames = MutableStateFlow<CameraFrame?>(null)
    private val crop = MutableStateFlow<CropRect?>(null)
    private val settings = MutableStateFlow<SessionSettings?>(null)
    private val states = MutableSharedFlow<JalleLorState>(extraBufferCapacity = 16)
    private val packets = MutableSharedFlow<Packet>(extraBufferCapacity = 64)
    private val codecSelector = MutableStateFlow<CodecSelector?>(null)
    private val signal = MutableSharedFlow<TerminalMarkers>(extraBufferCapacity = 4)

    /** The flows that no part of the session reads, made on first use. */
    private val others = HashMap<String, Any>()
    private fun state(name: String) = others.getOrPut(name) { MutableStateFlow<Any?>(null) } as MutableStateFlow<*>
    private fun shared(name: String) = others.getOrPut(name) { MutableSharedFlow<Any?>(extraBufferCapacity = 16) } as MutableSharedFlow<*>

    override fun getAnimationFlow() = state("animation")
    override fun getAudioFlow() = shared("audio")
    override fun getBlurFlow() = shared("blur")
    override fun getBrightnessFlow() = state("brightness")
    override fun getCameraFrameFlow() = shared("cameraFrame")
    override fun getCancelFlow() = shared("cancel")
    override fun getDebugFlow() = shared("debug")
    override fun getConnectionFlow() = state("connection")
    override fun getDistanceFlow() = state("distance")
    override fun getDownloadFlow() = state("download")
    override fun getExposureFlow() = state("exposure")
    override fun getErrorFlow() = shared("error")
    override fun getEventFlow() = shared("event")
    override fun getFaceFlow() = state("face")
    override fun getFocusFlow() = state("focus")
    override fun getFrameFlow() = shared("frame")
    override fun getHintFlow() = shared("hint")
    override fun getLightFlow() = state("light")
    override fun getLogFlow() = shared("log")
    override fun getMaskFlow() = shared("mask")
    override fun getMessageFlow() = shared("message")
    override fun getMetricsFlow() = shared("metrics")
    override fun getOrientationFlow() = state("orientation")
    override fun getPermissionFlow() = state("permission")
    override fun getPoseFlow() = state("pose")
    override fun getOverlayFlow() = shared("overlay")
    override fun getPreviewFlow() = shared("preview")
    override fun getProgressFlow() = state("progress")
    override fun getQualityFlow() = state("quality")
    override fun getResultFlow() = shared("result")
    override fun getRetryFlow() = shared("retry")
    override fun getTargetFlow() = state("target")
    override fun getScoreFlow() = shared("score")
    override fun getSensorFlow() = state("sensor")
    override fun getSessionFlow() = shared("session")
    override fun getSizeFlow() = shared("size")
    override fun getStageFlow() = shared("stage")
    override fun getStatusFlow() = state("status")
    override fun getTimerFlow() = shared("timer")
    override fun getTokenFlow() = shared("token")
    override fun getTorchFlow() = state("torch")
    override fun getVolumeFlow() = state("volume")
    override fun getZoomFlow() = state("zoom")

    override fun getEvents() = encoderOutcomes
    override fun getUpdates() = previewSizes
    override fun getSignals() = screenStatus
    override fun getNotifications() = scannerErrors
    override fun getChanges() = encodedFrames
    override fun getBitmapFlow() = lastPreview
    override fun getRequests() = streamerOutcomes
    override fun getResults() = cameraEvents
    override fun sessionSettings() = settings
    override fun cameraFrameFlow() = cameraFrames
    override fun stateFlow() = states
    override fun packetFlow() = packets
    override fun codecSelectorFlow() = codecSelector
    override fun cropState() = crop
    override fun signalFlow() = signal

    /** The session's end: the kept values are dropped. */
    override fun reset() {
        settings.value = null
        cameraFrames.value = null
        codecSelector.value = null
    }
}
