/*
 * Holds every flow a capture session publishes in one object and hands each out through the
 * StateFlows getters, so producers and collectors elsewhere share the same instances. Value-like
 * data lives in MutableStateFlow fields, which keep only the latest value and start from an
 * initial one. Event-like data lives in MutableSharedFlow fields; most have zero replay, so only
 * collectors active at emit time receive a value. Every shared flow drops its oldest buffered
 * value when full, so tryEmit never suspends and always succeeds. The animation flow is passed in,
 * so whoever builds this object creates it and can share it elsewhere.
 */
package com.jallelor.sdk.flow

import android.graphics.Bitmap
import android.util.Size
import com.jallelor.sdk.JalleLorState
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
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * animationFlow is not created here; getAnimationFlow returns the caller's instance unchanged.
 */
internal class SessionStateFlows(
    private val animationFlow: MutableStateFlow<Any?>,
) : StateFlows {

    /**
     * A non-SUSPEND overflow policy needs replay or extra capacity above zero, which every shared
     * flow below has. Without that, the MutableSharedFlow constructor would throw.
     */
    private val overflow = BufferOverflow.DROP_OLDEST

    /**
     * Each StateFlow starting at null gives collectors null as their first value until a producer
     * writes one. Setting a value equal to the current one emits nothing.
     */
    private val brightnessFlow = MutableStateFlow<Any?>(null)
    private val connectionFlow = MutableStateFlow<Any?>(null)
    private val distanceFlow = MutableStateFlow<Any?>(null)
    /**
     * Typed as MutableSharedFlow but built as a MutableStateFlow, so it still conflates, holds one
     * value and replays it to each new collector.
     */
    private val audioFlow: MutableSharedFlow<Any?> = MutableStateFlow(null)
    private val exposureFlow = MutableStateFlow<Any?>(null)
    private val downloadFlow = MutableStateFlow<Any?>(null)
    private val focusFlow = MutableStateFlow<Any?>(null)
    private val lightFlow = MutableStateFlow<Any?>(null)
    private val faceFlow = MutableStateFlow<Any?>(null)
    private val qualityFlow = MutableStateFlow<Any?>(null)
    private val progressFlow = MutableStateFlow<Any?>(null)
    private val permissionFlow = MutableStateFlow<Any?>(null)
    private val zoomFlow = MutableStateFlow<Any?>(null)
    private val statusFlow = MutableStateFlow<Any?>(null)
    private val poseFlow = MutableStateFlow<Any?>(null)
    private val orientationFlow = MutableStateFlow<Any?>(null)
    /**
     * These three start non-null, so collectors receive these initial values before any producer
     * writes.
     */
    private val targetFlow = MutableStateFlow<Any?>("")
    private val volumeFlow = MutableStateFlow<Any?>(10000L)
    private val sensorFlow = MutableStateFlow<Any?>(SensorTypes(emptySet()))
    private val torchFlow = MutableStateFlow<Any?>(null)

    /**
     * The arguments are replay, extra buffer and overflow policy. The buffer bounds how far a slow
     * collector may lag: with previewFlow's 36, the 37th value that collector has not yet taken
     * drops the oldest one.
     */
    private val frameFlow = MutableSharedFlow<Any?>(0, 1, overflow)
    private val maskFlow = MutableSharedFlow<Any?>(0, 1, overflow)
    private val sessionFlow = MutableSharedFlow<JalleLorState>(0, 1, overflow)
    private val resultFlow = MutableSharedFlow<Any?>(0, 10, overflow)
    private val previewFlow = MutableSharedFlow<Any?>(0, 36, overflow)
    private val cancelFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val retryFlow = MutableSharedFlow<Any?>(0, 36, overflow)
    private val scoreFlow = MutableSharedFlow<Any?>(0, 36, overflow)
    private val eventFlow = MutableSharedFlow<CameraEvent>(0, 3, overflow)
    private val messageFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val errorFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val overlayFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val stageFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val debugFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val hintFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val blurFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val cameraFrameFlow = MutableSharedFlow<Any?>(0, 10, overflow)
    private val metricsFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val sizeFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    private val tokenFlow = MutableSharedFlow<Any?>(0, 3, overflow)
    /**
     * The only one here with replay: a new collector first gets up to the last 3 values. The total
     * buffer is 3 replay plus 3 extra, so 6.
     */
    private val logFlow = MutableSharedFlow<Any?>(3, 3, overflow)
    private val timerFlow = MutableSharedFlow<Any?>(0, 3, overflow)

    // The flows of the session's state machine (continuation.ProcessingScope): what the encoder,
    // the preview, the capture screen, the scanner, the streamer and the camera report to it, and
    // what it keeps and sends.
    private val events = MutableSharedFlow<Outcome>(0, 16, overflow)
    private val updates = MutableStateFlow<Size?>(null)
    private val signals = MutableSharedFlow<Status>(0, 16, overflow)
    private val notifications = MutableSharedFlow<ErrorWrapper>(0, 16, overflow)
    private val changes = MutableSharedFlow<FrameEncoded>(0, 16, overflow)
    private val bitmapFlow = MutableStateFlow<Bitmap?>(null)
    private val requests = MutableSharedFlow<Outcome2>(0, 16, overflow)
    /**
     * Public, and also returned by the getters below. Both paths reach the same instance, so
     * writes through either are seen by all collectors.
     */
    val settings = MutableStateFlow<SessionSettings?>(null)
    val camera = MutableStateFlow<CameraFrame?>(null)
    /**
     * The largest buffer here, 64, lets packet producers run furthest ahead of a slow collector
     * before old packets are dropped.
     */
    val packets = MutableSharedFlow<Packet>(0, 64, overflow)
    val codecSelector = MutableStateFlow<CodecSelector?>(null)
    val crop = MutableStateFlow<CropRect?>(null)
    /**
     * With replay 1, a collector that subscribes after a marker was emitted still receives the
     * latest one.
     */
    val markers = MutableSharedFlow<TerminalMarkers>(1, 3, overflow)

    override fun getAnimationFlow() = animationFlow

    override fun getBrightnessFlow() = brightnessFlow

    override fun getConnectionFlow() = connectionFlow

    override fun getDistanceFlow() = distanceFlow

    override fun getAudioFlow() = audioFlow

    override fun getExposureFlow() = exposureFlow

    override fun getDownloadFlow() = downloadFlow

    override fun getFocusFlow() = focusFlow

    override fun getLightFlow() = lightFlow

    override fun getFaceFlow() = faceFlow

    override fun getQualityFlow() = qualityFlow

    override fun getProgressFlow() = progressFlow

    override fun getPermissionFlow() = permissionFlow

    override fun getZoomFlow() = zoomFlow

    override fun getStatusFlow() = statusFlow

    override fun getPoseFlow() = poseFlow

    override fun getOrientationFlow() = orientationFlow

    override fun getTargetFlow() = targetFlow

    override fun getVolumeFlow() = volumeFlow

    override fun getSensorFlow() = sensorFlow

    override fun getTorchFlow() = torchFlow

    override fun getFrameFlow() = frameFlow

    override fun getMaskFlow() = maskFlow

    override fun getSessionFlow() = sessionFlow

    override fun getResultFlow() = resultFlow

    override fun getPreviewFlow() = previewFlow

    override fun getCancelFlow() = cancelFlow

    override fun getRetryFlow() = retryFlow

    override fun getScoreFlow() = scoreFlow

    override fun getEventFlow() = eventFlow

    override fun getMessageFlow() = messageFlow

    override fun getErrorFlow() = errorFlow

    override fun getOverlayFlow() = overlayFlow

    override fun getStageFlow() = stageFlow

    override fun getDebugFlow() = debugFlow

    override fun getHintFlow() = hintFlow

    override fun getBlurFlow() = blurFlow

    override fun getCameraFrameFlow() = cameraFrameFlow

    override fun getMetricsFlow() = metricsFlow

    override fun getSizeFlow() = sizeFlow

    override fun getTokenFlow() = tokenFlow

    override fun getLogFlow() = logFlow

    override fun getTimerFlow() = timerFlow

    override fun getEvents() = events

    override fun getUpdates() = updates

    override fun getSignals() = signals

    override fun getNotifications() = notifications

    override fun getChanges() = changes

    override fun getBitmapFlow() = bitmapFlow

    override fun getRequests() = requests

    /**
     * Returns eventFlow, the same instance as getEventFlow. A value emitted through either reaches
     * collectors of both.
     */
    override fun getResults() = eventFlow

    override fun sessionSettings() = settings

    /**
     * Returns the CameraFrame StateFlow, not the shared flow behind getCameraFrameFlow. The two
     * hold separate values.
     */
    override fun cameraFrameFlow() = camera

    /**
     * The same instance as getSessionFlow: a shared flow with no replay, not a StateFlow.
     */
    override fun stateFlow() = sessionFlow

    override fun packetFlow() = packets

    override fun codecSelectorFlow() = codecSelector

    override fun cropState() = crop

    override fun signalFlow() = markers

    /**
     * Only frameFlow is touched; every other flow keeps its value and buffer.
     */
    override fun reset() {
        // With replay 0, only collectors active right now see this null; if none are collecting,
        // it is discarded.
        frameFlow.tryEmit(null)
    }
}
