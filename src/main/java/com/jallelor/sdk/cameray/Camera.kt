package com.jallelor.sdk.cameray

import android.graphics.SurfaceTexture
import android.util.Size

/** An opened camera: its preview sizes and API, the preview surface it draws on, and its close. */
interface Camera {
    fun getPreviewSizes(): List<Size>

    /** The camera API that delivers the frames. */
    fun getCameraDescriptor(): Camera2

    fun getState(): CameraState

    /** Starts the preview on [texture]; frames reach the callback from then on. */
    fun setPreviewTexture(texture: SurfaceTexture)

    /** Stops the preview; [onClosed] runs once the camera is released. */
    fun close(onClosed: () -> Unit)

    /** Locks ([locked]) or unlocks the exposure; the camera reports the change through onExposureLockChanged. */
    fun onExposureLocked(locked: Boolean)

    /** A change of the exposure lock is coming. */
    fun onPending()

    /** The face analysis has what it needs of the exposure. */
    fun onIdle()

    enum class CameraState { OPEN, PREVIEWING, CLOSED, FAILED }

    /** What the camera reports while it runs. */
    interface CameraCallback {
        /** The camera is ready and previews at [size]. */
        fun onFrameReady(frame: CameraFrame, size: Size)

        /** The exposure values that came with a frame. */
        fun onFrameInfo(info: CameraParams)

        fun onError(error: Exception)

        /** One frame. */
        fun onSessionStarted(session: CameraSession?)

        fun onCameraClosed()

        fun onReadyChanged(ready: Boolean)

        fun onCameraFailed(state: CameraState, error: Exception?)

        /** The exposure is now locked ([locked]) or free. */
        fun onExposureLockChanged(locked: Boolean)
    }
}
