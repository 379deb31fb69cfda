/*
 * Publishes a preview size and the frame's focal length, as a SetFocalLength event, to two streams
 * of the source scope.
 */
package com.jallelor.sdk.flow

import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.capture.CameraEvent.SetFocalLength
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope

internal class PreviewSizeEmitter(
    private val source: CameraPreviewScope,
    private val previewSize: Size,
    private val settings: CameraFrame,
) {

    suspend fun emit(scope: CoroutineScope) {
        CoroutineUtils.trace(scope)
        // The size is emitted before the focal length, which is converted to Float for
        // SetFocalLength.
        CameraPreviewScope.previewSizes(source).emit(previewSize)
        CameraPreviewScope.focalLengths(source).emit(SetFocalLength(settings.focalLength().toFloat()))
    }

}
