package com.jallelor.sdk.flow

import android.graphics.Bitmap
import com.jallelor.sdk.analysis.AnalysisResult
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.FrameAnalyzer
import com.jallelor.sdk.frame.toTargetState
import com.jallelor.sdk.utils.QualityGate
import com.jallelor.sdk.utils.logTag
import kotlinx.coroutines.launch

// Members used here, declared elsewhere in the class:
//   private val stateMachine: StateMachine
//   private suspend fun launchSession(stateName: String, frameMetrics: FrameMetrics)
//   FlashMode, FlashMode.NewCannyUI
class FrameProcessor2(
    private val analyzer: FrameAnalyzer,
    private val qualityGate: QualityGate,
) : CaptureBase() {

    private var currentSession: AnalysisResult? = null

    override suspend fun processFrame(cameraSession: CameraSession, bitmap: Bitmap, faceFeature: FaceFeature?) {
        if (qualityGate.shouldSkip(faceFeature == null)) {
            // Quality gate not passed.
            logTag()
            return
        }
        // A null result drops the frame and keeps the previous phase.
        val analysisResult = analyzer.analyzeFrame(bitmap, faceFeature) ?: return
        // Uses identity, not equals, so only a change of phase goes on; the first frame always
        // passes because currentSession starts null.
        if (analysisResult.phase === currentSession?.phase) {
            // Phase is the same as the previous one.
            return
        }
        // Stored before the session starts so the next frame compares against this phase.
        currentSession = analysisResult
        val newPhase = analysisResult.phase
        logTag()
        // The log message is built but not emitted.
        "GPA CannyState: $newPhase"
        launchSession(newPhase.stateName, analysisResult.metrics)
        // launchSession has finished by now; the UI transition is launched and not awaited.
        launch {
            stateMachine.transition(FlashMode.NewCannyUI(newPhase.toTargetState()))
        }
    }
}
