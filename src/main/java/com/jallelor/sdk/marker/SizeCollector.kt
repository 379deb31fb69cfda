package com.jallelor.sdk.marker

import android.util.Size
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Handles preview size updates and applies them to the camera holder
 */
internal class SizeCollector(
    private val scope: CoroutineScope,
    private val controller: PreviewController
) : FlowCollector<Size?> {

    override suspend fun emit(value: Size?) {
        CoroutineUtils.trace(this@SizeCollector.scope)
        // Message is built but not sent anywhere
        "Camera previewSize received $value"

        CoroutineUtils.trace(this@SizeCollector.scope)
        // The holder is always updated on the main thread, whichever dispatcher emits.
        withContext(Dispatchers.Main) {
            // A null size is passed on unchanged.
            controller.cameraHolder.applyPreviewSize(value)
        }
    }
}
