/*
 * Bundles a camera frame and two optional frame sizes into a CameraInfo; pickSize selects nothing
 * and passes all three arguments, nulls included, through unchanged.
 */
package com.jallelor.sdk.flow

import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.flow.CameraController.CameraInfo

internal class CameraSizeSelector {

    suspend fun pickSize(
        cameraFrame: CameraFrame?,
        cameraFrameSize: Size?,
        androidCameraFrameSize: Size?,
    ): CameraInfo {
        return CameraInfo(cameraFrame, cameraFrameSize, androidCameraFrameSize)
    }

}
