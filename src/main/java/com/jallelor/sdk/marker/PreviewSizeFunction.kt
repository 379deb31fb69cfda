package com.jallelor.sdk.marker

import android.util.Size
import com.jallelor.sdk.frame.CropRect

// Bundles the crop rect, image size and rotation into one value
internal object PreviewSizeFunction: suspend (CropRect, Size, Int) -> Triple<CropRect, Size, Int> {

    override suspend fun invoke(
        cropRect: CropRect,
        imageSize: Size,
        degrees: Int
    ): Triple<CropRect, Size, Int>  {
        // Values pass through unchanged and in order: first crop rect, then size, then degrees.
        return Triple(cropRect, imageSize, degrees)
    }
}
