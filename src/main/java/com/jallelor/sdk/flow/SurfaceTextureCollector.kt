package com.jallelor.sdk.flow

import android.graphics.SurfaceTexture
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.l0_2

internal class SurfaceTextureCollector(private val scope: l0_2, private val controller: CameraPreviewScope) : FlowCollector<SurfaceTexture?> {
    override suspend fun emit(value: SurfaceTexture?) {
        CoroutineUtils.trace(scope)
        // A null texture stops the controller instead of starting a preview.
        if (value == null) {
            controller.stop()
        } else {
            CoroutineUtils.trace(scope)
            // Attached before the preview starts on it.
            controller.attachTexture(value)
            controller.startPreview(value)
        }
    }
}
