/*
 * Turns camera frames into face statuses and capture events for one capture stage. At construction
 * it starts the track timer and sets strict mode on the capture tracker. It then launches
 * collectors that pass preview size with end orientation, frame sizes and orientation changes to
 * helper collectors, and it copies start orientation into orientationSink. Each frame goes through
 * faceDetector, and the result becomes a FaceStatus; a FINISHED status also emits
 * CaptureEvent.Finished. Camera state updates run the base handling and, while capturing, emit
 * Ended and a session summary.
 */
package com.jallelor.sdk.flow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.frame.MeteringAreaEvent
import com.jallelor.sdk.frame.ErrorWrapper
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.capture.CaptureState
import com.jallelor.sdk.core.PreviewFrame
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.FeatureExtractor
import com.jallelor.sdk.frame.FrameProcessor
import com.jallelor.sdk.frame.TrackSource
import com.jallelor.sdk.frame.event.SessionSummary
import com.jallelor.sdk.frame.status.CaptureEvent
import com.jallelor.sdk.frame.status.FaceStatus
import com.jallelor.sdk.frame.toFaceStatus
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.ViewStates
import com.jallelor.sdk.utils.trace
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Only some of these flows go to CaptureBase; the rest are read by the collectors launched in init
 * or by the overrides below.
 */
class OrientationOwner(
    internal val context: Context,
    cameraFrame: CameraFrame,
    settings: SessionSettings,
    private val frameSource: FeatureExtractor,
    internal val orientationSink: MutableStateFlow<Any?>,
    internal val cameraSink: MutableSharedFlow<MeteringAreaEvent>,
    private val previewSizeFlow: StateFlow<Size>,
    private val faceFlow: MutableStateFlow<FaceStatus>,
    internal val stateSink: MutableSharedFlow<CaptureEvent>,
    internal val errorSink: MutableSharedFlow<BlurModels.BlurSample>,
    private val sizeFlow: StateFlow<Size>,
    private val orientationFlow: SharedFlow<Orientation>,
    orientationStart: StateFlow<Orientation>,
    orientationEnd: StateFlow<Orientation>,
    internal val faceEventSink: MutableSharedFlow<Command>,
    private val stateSinkExtra: MutableSharedFlow<SessionSummary>,
    frameFlow: MutableSharedFlow<Packet>,
    private val frameFlowExtra: MutableSharedFlow<ErrorWrapper>,
    progressFlow: MutableStateFlow<Long>,
    eventSink: MutableSharedFlow<CaptureModels.SessionEvent>,
    private val timer: TrackSource,
    internal val recorder: FrameProcessor,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : CaptureBase(
    context,
    cameraFrame,
    settings,
    frameSource,
    orientationStart,
    faceEventSink,
    frameFlow, eventSink, progressFlow, dispatcher
) {

    internal val faceTracker: CaptureState = CaptureState(context)
    override val stage: Int = 3
    internal var previewSize: Size? = null
    /**
     * While this is null, processFrame reports NO_FACE_PATH and processCameraState emits no
     * summary.
     */
    internal var faceDetector: PreviewFrame? = null
    internal val uiHandler: FrameDispatcher = FrameDispatcher(this, settings)

    init {
        // The scheduler gives seconds and the timer takes milliseconds, so 2.5 becomes 2500. The
        // !! throws when settings.scheduler is null, which fails construction.
        timer.setTrackState(
            (settings.scheduler!!.durationSeconds() * 1000.0f).toLong(),
            settings.scheduler.trackMode()
        )
        captureTracker().setState(settings.isStrict)

        launch {
            // combine emits only after both flows have a value, then again on each change of
            // either, pairing the latest size with the latest orientation.
            combine(previewSizeFlow.filterNotNull(), orientationEnd.filterNotNull()) { size, orientation ->
                size to orientation
            }.collect(PreviewFlowCollector(this@OrientationOwner, cameraFrame, settings))
        }
        launch {
            sizeFlow.filterNotNull().collect(SizeCollector(this@OrientationOwner))
        }
        launch {
            // Each start orientation is copied into orientationSink, which as a StateFlow ignores
            // a value equal to its current one.
            orientationStart.collect { orientationSink.value = it }
        }
        launch {
            OrientationCollectionJob(orientationFlow, this@OrientationOwner)(this)
        }
    }

    override suspend fun processFrame(
        session: CameraSession,
        frame: Bitmap,
        detection: FaceFeature?
    ) {
        // The whole bitmap, from (0, 0) to its width and height, is the region passed to the
        // detector.
        val state = faceDetector?.extractFeature(
            session,
            frame,
            detection,
            Rect(0, 0, frame.width, frame.height)
        ) ?: ViewStates.AnimationPhase.NO_FACE_PATH
        val computed = toFaceStatus(state)
        faceFlow.emit(computed)
        // Every status is published to faceFlow, but only FINISHED goes on to emit the Finished
        // event.
        if (computed != FaceStatus.FINISHED) {
            return
        }
        stateSink.emit(CaptureEvent.Finished)
    }

    override suspend fun processCameraState(session: CameraSession) {
        // Once the job is cancelled or complete, camera state updates are ignored, including the
        // base handling.
        if (!job.isActive) {
            return
        }

        super.processCameraState(session)

        // Ended and the summary go out only while the tracker reports capturing.
        if (!captureTracker().isCapturing()) {
            return
        }

        trace(this)
        stateSink.emit(CaptureEvent.Ended)

        // Ended has already been emitted at this point even when no detector exists, and only the
        // summary is skipped.
        val detector = faceDetector ?: return
        stateSinkExtra.emit(SessionSummary(session, true, detector.currentResult()))
    }

    /** The session ends with [e], as the scanner's errors end it. */
    internal suspend fun reportInvalidOptions(e: JalleLorException) = frameFlowExtra.emit(ErrorWrapper.ErrorResult(e))

    /**
     * Stops the timer first, then the feature extractor, then the recorder.
     */
    override fun doStop() {
        timer.stop()
        frameSource.stop()
        recorder.stop()
    }
}
