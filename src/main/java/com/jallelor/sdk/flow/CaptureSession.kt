/*
 * Runs face capture for a camera session: it serves as a FrameAnalyzer by passing frames, message,
 * preview bitmap and quality to the current detector, and takes its score from a light sensor. The
 * detector is swapped by refresh(), built from the latest camera and settings values. Until the
 * first refresh, every detector-backed call returns null. Construction starts two collectors and
 * the light sensor, and doStop stops only the sensor; coroutine failures are also published to
 * errorFlow.
 */
package com.jallelor.sdk.flow

import android.content.Context
import android.graphics.Bitmap
import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.capture.CameraEvent
import com.jallelor.sdk.capture.EmitExposureLocked
import com.jallelor.sdk.capture.FaceAnalyzer
import com.jallelor.sdk.core.SettingsProvider
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.scan.ScanRequest
import com.jallelor.sdk.frame.ExposureResult
import com.jallelor.sdk.frame.FrameAnalyzer
import com.jallelor.sdk.capture.FaceCapture
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.throw_.sensor.LightSensorListener
import com.jallelor.sdk.ViewStates.AnalysisResult
import com.jallelor.sdk.utils.BaseCoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class CaptureSession(
    private val context: Context,
    private val settings: StateFlow<SessionSettings?>,
    val errorFlow: MutableSharedFlow<ExposureResult>,
    private val cameraState: StateFlow<Camera2?>,
    private val eventFlow: Flow<CameraEvent>,
    private val scanRequest: ScanRequest,
    coroutineContext: CoroutineDispatcher = Dispatchers.Default,
) : BaseCoroutineScope(coroutineContext), FrameAnalyzer {

    /**
     * Public and mutable, so it can also be replaced from outside; analyzeFrame and the getters
     * read whatever instance is current at call time.
     */
    var detector: FaceAnalyzer? = null
    private val lightSensorListener = LightSensorListener(context)
    /**
     * Handed to every FaceCapture that refresh creates; both callbacks launch in this session's
     * scope, so they return without waiting for the work.
     */
    private val callbacks = object : FaceAnalyzer.AnalysisListener {
        override fun onSuccess() {
            launch(block = FlowEmitLambda(this@CaptureSession)::invoke)
        }

        override fun onError() {
            launch { EmitExposureLocked(this@CaptureSession, false).run() }
        }
    }

    init {
        // Rebuild the detector whenever the camera or the session settings change.
        launch {
            // Emits only after both filtered flows have produced a non-null value, then on each
            // later change of either; mapping to Unit drops the values, so the collector learns
            // only that something changed.
            combine(
                cameraState.filterNotNull(),
                settings.filterNotNull()
            ) { camera, settings ->
                return@combine camera
            }.map { }.collect(RefreshCollector(this@CaptureSession))
        }
        launch {
            eventFlow.collect(CameraEventCollector(this@CaptureSession))
        }

        // Stays active until doStop; getScore reads its light level in the meantime.
        lightSensorListener.startListening()
    }

    override fun analyzeFrame(bitmap: Bitmap, settings: FaceFeature?): AnalysisResult? {
        return detector?.analyzeFrame(bitmap, settings)
    }

    override fun doStop() {
        lightSensorListener.stopListening()
    }

    override fun getMessage(): String? = detector?.message

    override fun handleCoroutineException(
        coroutineContext: CoroutineContext,
        throwable: Throwable
    ) {
        // tryEmit does not suspend, so if the shared flow cannot take the value, the error is
        // dropped; default handling still runs.
        errorFlow.tryEmit(ExposureResult.LightingError(throwable))
        super.handleCoroutineException(coroutineContext, throwable)
    }

    override fun getScore(): Float {
        return lightSensorListener.lightLevel
    }

    override fun getBitmap(): Bitmap? = detector?.previewBitmap

    override fun getQuality(): Double? = detector?.qualityScore

    // Needs both a camera and session settings; otherwise the current detector is kept.
    fun refresh() {
        val camera = cameraState.value ?: return
        // With a camera but null settings, the existing detector (possibly null) is left as is.
        settings.value?.let {
            detector =
                FaceCapture(context, camera, it.retryPolicy, callbacks, SettingsProvider(scanRequest))
        }
    }
}
