/*
 * Drives the preview from a stream of nullable surface textures: null stops the preview, while a
 * texture is first attached to the preview scope and then used to start it.
 */
package com.jallelor.sdk.flow

import android.graphics.SurfaceTexture
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

internal class SurfaceTextureCollector(private val scope: CoroutineScope, private val controller: CameraPreviewScope) : FlowCollector<SurfaceTexture?> {
    override suspend fun emit(value: SurfaceTexture?) {
        CoroutineUtils.trace(scope)
        if (value == null) {
            controller.stop()
        } else {
            // Non-null values are traced a second time before the texture is attached.
            CoroutineUtils.trace(scope)
            controller.attachTexture(value)
            controller.startPreview(value)
        }
    }
}
