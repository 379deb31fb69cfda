package com.jallelor.sdk.cameray

/** The opened camera as the capture describes it: its lens and its focal length in millimetres. */
class CameraFrame(val lens: CameraController, private val focalLength: Float) {
    fun focalLength(): Float = focalLength
}
