/*
 * Each nullable bitmap the flow emits goes to the PreviewController's preview image on the main
 * dispatcher, where a bitmap is shown and null hides the image.
 */
package com.jallelor.sdk.marker

import android.graphics.Bitmap
import android.view.View
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Collects preview bitmaps on the main thread and toggles preview visibility
 */
internal class BitmapCollector(
    private val scope: CoroutineScope,
    private val controller: PreviewController
) : FlowCollector<Bitmap?> {

    override suspend fun emit(value: Bitmap?) {
        CoroutineUtils.trace(this@BitmapCollector.scope)

        withContext(Dispatchers.Main) {
            if (null != value) {
                controller.previewImage.visibility = View.VISIBLE
                controller.previewImage.setImageBitmap(value)
            } else {
                // INVISIBLE keeps the view's layout space and leaves the last bitmap set, so the
                // image can be shown again without a layout shift.
                controller.previewImage.visibility = View.INVISIBLE
            }
        }
    }
}
