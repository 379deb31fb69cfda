package com.jallelor.sdk.flow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.cameray.Orientation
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
import com.jallelor.sdk.state.ViewStates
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

class OrientationOwner private constructor(
    private val context: Context,
    cameraFrame: CameraFrame,
    settings: SessionSettings,
    private val frameSource: FeatureExtractor,
    private val orientationSink: MutableStateFlow<Orientation>,
    private val cameraSink: MutableSharedFlow<Unit>,
    private val previewSizeFlow: StateFlow<Size>,
    private val faceFlow: MutableStateFlow<FaceStatus>,
    private val stateSink: MutableSharedFlow<CaptureEvent>,
    private val errorSink: MutableSharedFlow<Unit>,
    private val sizeFlow: StateFlow<Size>,
    private val orientationFlow: SharedFlow<Orientation>,
    orientationStart: StateFlow<Orientation>,
    orientationEnd: StateFlow<Orientation>,
    faceEventSink: MutableSharedFlow<Unit>,
    private val stateSinkExtra: MutableSharedFlow<SessionSummary>,
    frameFlow: MutableSharedFlow<Unit>,
    private val frameFlowExtra: MutableStateFlow<Unit>,
    progressFlow: MutableStateFlow<Unit>,
    eventSink: MutableSharedFlow<Unit>,
    private val timer: TrackSource,
    private val recorder: FrameProcessor,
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

    private val faceTracker: CaptureState = CaptureState(context)
    override val stage: Int = 3
    private var previewSize: Size? = null
    private var faceDetector: PreviewFrame? = null
    private val uiHandler: FrameDispatcher = FrameDispatcher(this, settings)

    init {
        // Seconds become milliseconds, e.g. 2.5 s gives 2500; toLong drops any fraction. A null
        // scheduler throws here during construction.
        timer.setTrackState(
            (settings.scheduler!!.durationSeconds() * 1000.0f).toLong(),
            settings.scheduler.trackMode()
        )
        captureTracker().setState(settings.isStrict)

        launch {
            // combine waits for a value from each flow, then rebuilds the detector whenever either
            // one changes, so frames are always read with the latest size and orientation.
            combine(previewSizeFlow.filterNotNull(), orientationEnd.filterNotNull()) { size, orientation ->
                size to orientation
            }.collect { (size, orientation) ->
                faceDetector = PreviewFrame(context, cameraFrame, settings, size, orientation)
            }
        }
        launch {
            sizeFlow.filterNotNull().collect { previewSize = it }
        }
        launch {
            orientationStart.collect { orientationSink.value = it }
        }
        launch {
            orientationFlow.collect { uiHandler.onOrientationChanged(it) }
        }
    }

    override suspend fun processFrame(
        session: CameraSession,
        frame: Bitmap,
        detection: FaceFeature?
    ) {
        // Until both preview size and orientation have arrived there is no detector, so every
        // frame reports NO_FACE_PATH instead of being skipped.
        val state = faceDetector?.extractFeature(
            session,
            frame,
            detection,
            Rect(0, 0, frame.width, frame.height)
        ) ?: ViewStates.NO_FACE_PATH
        val computed = toFaceStatus(state)
        faceFlow.emit(computed)
        // The status is published for every frame, but only FINISHED also emits the Finished
        // capture event.
        if (computed != FaceStatus.FINISHED) {
            return
        }
        stateSink.emit(CaptureEvent.Finished)
    }

    override suspend fun awaitCompletion(session: CameraSession) {
        // An inactive job means the capture has already been torn down, so completion does
        // nothing.
        if (!job.isActive) {
            return
        }

        super.awaitCompletionInternal(session)

        // Ended is emitted only if the tracker is still running after the base completion step.
        if (!captureTracker().isRunning()) {
            return
        }

        trace(this)
        stateSink.emit(CaptureEvent.Ended)

        // Ended is still emitted when no detector was ever built, but the summary is sent only
        // when one exists.
        val detector = faceDetector ?: return
        stateSinkExtra.emit(SessionSummary(session, true, detector.currentResult()))
    }

    override fun doStop() {
        timer.stop()
        frameSource.stop()
        recorder.stop()
    }
}
