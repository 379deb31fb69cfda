/*
 * Formats the camera preview size and the display size as "width x height" text, or "N/A" when
 * unavailable. It stores the combined line in the owner's debugInfo slot for CAMERA_PREVIEW, then
 * calls emitDebug with "cameraInfo".
 */
package com.jallelor.sdk.flow

class CameraInfoCollector(private val owner: CameraController) {

    suspend fun collectInfo(info: CameraController.CameraInfo) {
        // A null camera() gives "N/A". A present camera with a null previewSize() still builds
        // text, yielding "null x null".
        val cameraStr =
            if (info.camera() == null)
                "N/A"
            else
                StringBuilder().also {
                    it.append(info.previewSize()?.width)
                    it.append(" x ")
                    it.append(info.previewSize()?.height)
                }.toString()

        val displaySize = info.displaySize()
        val displayStr =
            if (displaySize == null)
                "N/A"
            else
                StringBuilder().also {
                    it.append(displaySize.width)
                    it.append(" x ")
                    it.append(displaySize.height)
                }.toString()

        // Example result: "Preview: 1280 x 720 Display: N/A". The slot is written before emitDebug
        // runs.
        owner.debugInfo[CameraController.CameraInfoKey.CAMERA_PREVIEW.ordinal] = "Preview: $cameraStr Display: $displayStr"
        owner.emitDebug("cameraInfo")
    }
}
