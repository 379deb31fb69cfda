package com.jallelor.sdk.cameray

/** The open camera as the frame pipeline sees it: the source of the preview frames. */
interface CameraFrame {
    /** The lens's focal length, in millimetres. */
    fun focalLength(): Double
}
