/*
 * Passes the crop rect and image size from each emitted triple to the controller's blur view; the
 * rotation in the third slot is not read.
 */
package com.jallelor.sdk.marker

import android.util.Size
import com.jallelor.sdk.frame.CropRect
import kotlinx.coroutines.flow.FlowCollector

internal class RectSizeCollector(
    private val controller: PreviewController
) : FlowCollector<Triple<CropRect, Size, Int>> {

    override suspend fun emit(value: Triple<CropRect, Size, Int>) {
        controller.blurView.updateRect(
            value.first.cropRect,
            value.second
        )
    }
}
