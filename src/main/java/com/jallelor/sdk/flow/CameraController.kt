package com.jallelor.sdk.flow

import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The capture screen's debug text: one line per [CameraInfoKey] (camera API, preview size, encoder,
 * face detector, lighting detector). Each change hands the lines on, joined, to [debugText].
 */
class CameraController(private val debugText: MutableSharedFlow<String>) {
    enum class CameraInfoKey { CAMERA_SDK, CAMERA_PREVIEW, ENCODER, FACE_DETECTOR_NAME, LIGHTING_DETECTOR }

    /** The camera, its preview size and the display's size, as the size selector pairs them. */
    class CameraInfo(private val camera: CameraFrame?, private val previewSize: Size?, private val displaySize: Size?) {
        fun camera(): CameraFrame? = camera

        fun previewSize(): Size? = previewSize

        fun displaySize(): Size? = displaySize
    }

    /** The four corners of the face box on screen. */
    data class ScreenCorners(val left: Float, val top: Float, val right: Float, val bottom: Float)

    /** Whether the capture still runs; FilteredFlow drops debug text that comes after it stops. */
    class Session {
        @Volatile
        var isRunning = true
    }

    private val session = Session()

    val debugInfo = arrayOfNulls<String>(CameraInfoKey.entries.size)

    /** Hands on the debug lines; [reason] names what changed. */
    suspend fun emitDebug(reason: String) {
        debugText.emit(debugInfo.filterNotNull().joinToString("\n"))
    }

    fun stop() {
        session.isRunning = false
    }

    companion object {
        @JvmStatic
        fun sessionOf(host: CameraController): Session = host.session
    }
}
