package com.jallelor.sdk.camera

/** The handle of the running camera that a capture stops when it ends. */
interface CameraController {
    fun stop()
}
