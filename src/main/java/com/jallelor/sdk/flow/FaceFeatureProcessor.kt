/*
 * Runs face detection on bitmaps one frame at a time and reports each frame's progress to a
 * FaceSession and a CameraController. extractFeature marks the frame start on both, runs
 * FaceDetector, tells the session when a face was found, then runPipeline closes the frame and
 * submits both metric sets.
 */
package com.jallelor.sdk.flow

import android.graphics.Bitmap

import com.jallelor.sdk.camera.CameraController
import com.jallelor.sdk.components.FaceSession
import com.jallelor.sdk.face.FaceDetector
import com.jallelor.sdk.face.model.FaceFeature
import com.jallelor.sdk.frame.FeatureExtractor
import com.jallelor.sdk.utils.BaseCoroutineScope

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex

internal class FaceFeatureProcessor(
    private val sessionController: FaceSession,
    scope: CoroutineDispatcher = Dispatchers.Default,
) : BaseCoroutineScope(scope), FeatureExtractor {

    private val cameraController = CameraController()
    private val mutex = Mutex()
    private val faceDetector = FaceDetector()

    init {
        // The session learns of creation once per instance, before any frame arrives.
        sessionController.onCreated()
    }

    // Frames are handled one at a time; metrics are submitted for every frame, with or without a face.
    override suspend fun extractFeature(bitmap: Bitmap): FaceFeature? {
        // Locking before try means unlock runs only after the lock is acquired, so a concurrent
        // caller suspends until the previous frame's metrics are submitted.
        mutex.lock()
        try {
            cameraController.onFrameStart()
            sessionController.onFrame()
            return faceDetector.detect(bitmap).apply {
                if (this != null) {
                    sessionController.onFaceFound()
                }
                // apply returns the detected value unchanged, null or not, after the pipeline
                // finishes.
                runPipeline()
            }
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun runPipeline() {
        // Both end marks are set before the metrics are read.
        cameraController.onFrameEnd()
        cameraController.onPipelineEnd()
        sessionController.submitMetrics(
            cameraController.frameMetrics(),
            cameraController.pipelineMetrics(),
        )
    }
}
