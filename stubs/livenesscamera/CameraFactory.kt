// Stand-in for the device camera (Camera1/Camera2 open, preview and frame delivery), which this
// machine doesn't have: the camera it opens shows one image file, delivering it as a frame every
// frameIntervalMs once a preview surface is set, the first one interval after. The file is the setting
// liveness.camera.image (default: stubs/livenesscamera/face.png).
package com.jallelor.sdk.cameray

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.util.Size
import com.jallelor.sdk.scan.ScanRequest
import java.io.File
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class CameraFactory(
    private val request: ScanRequest,
    private val callback: Camera.CameraCallback,
    private val sensor: CameraSensor,
    private vararg val facings: CameraController,
) {
    /** Opens the first lens asked for; the display's orientation doesn't turn a still image. */
    fun open(context: Context, orientation: Orientation): Camera = StandInCamera(callback, facings.first())

    private class StandInCamera(private val callback: Camera.CameraCallback, private val lens: CameraController) : Camera {
        private val image: Bitmap = File(System.getProperty("liveness.camera.image", "stubs/livenesscamera/face.png")).inputStream().use { BitmapFactory.decodeStream(it) }
            ?: error("no camera image")
        private var state = Camera.CameraState.OPEN
        private var timer: Timer? = null

        init {
            // The lens and its frame size are known once the camera is open.
            callback.onFrameReady(CameraFrame(lens, 4.0f), Size(image.width, image.height))
        }

        override fun getPreviewSizes(): List<Size> = listOf(Size(image.width, image.height))

        override fun getCameraDescriptor(): Camera2 = Camera2.CAMERA2

        override fun getState(): Camera.CameraState = state

        override fun setPreviewTexture(texture: SurfaceTexture) {
            state = Camera.CameraState.PREVIEWING
            callback.onReadyChanged(true)
            timer = fixedRateTimer("stand-in camera", true, frameIntervalMs, frameIntervalMs) {
                callback.onSessionStarted(CameraSession(image.copy(Bitmap.Config.ARGB_8888, false)))
            }
        }

        override fun close(onClosed: () -> Unit) {
            timer?.cancel()
            state = Camera.CameraState.CLOSED
            callback.onReadyChanged(false)
            onClosed()
            callback.onCameraClosed()
        }

        /** A still image has no exposure to meter: a lock takes at once. */
        override fun onExposureLocked(locked: Boolean) = callback.onExposureLockChanged(locked)

        override fun onPending() {}

        override fun onIdle() {}
    }

    companion object {
        @JvmStatic
        var frameIntervalMs = 100L
    }
}
