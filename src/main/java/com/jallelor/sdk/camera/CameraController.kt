package com.jallelor.sdk.camera

/**
 * Times each frame through the face pipeline: when the frame started and how long its detection
 * took, in milliseconds. A capture also holds it as the handle of the running camera.
 */
open class CameraController {
    private var frameStart = 0L
    private var frameEnd = 0L
    private var pipelineEnd = 0L

    fun onFrameStart() {
        frameStart = System.currentTimeMillis()
    }

    fun onFrameEnd() {
        frameEnd = System.currentTimeMillis()
    }

    fun onPipelineEnd() {
        pipelineEnd = System.currentTimeMillis()
    }

    /** The clock time of the last frame's start. */
    fun frameMetrics(): Long = frameStart

    /** How long the last frame took from its start to the pipeline's end. */
    fun pipelineMetrics(): Long = pipelineEnd - frameStart

    /** Forgets the last frame's times, as when the camera closes. */
    fun reset() {
        frameStart = 0L
        frameEnd = 0L
        pipelineEnd = 0L
    }

    open fun stop() {
    }
}
