package com.jallelor.sdk.transform

import android.graphics.Rect
import android.util.Size

/**
 * The texture transform of the crop pass: a texture coordinate uv samples uv * scale + offset, so
 * the pass shows only a region of the camera frame.
 */
class UniformValues {
    private var scaleX = 1f
    private var scaleY = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    /** Shows the middle band of an image [imageHeight] high in a view [viewHeight] high. */
    fun setSize(viewHeight: Int, imageHeight: Int) {
        scaleY = viewHeight.toFloat() / imageHeight
        offsetY = (1f - scaleY) / 2f
    }

    /** Shows [rect] of a frame of [size]; y counts up from the frame's bottom. */
    fun setRegion(rect: Rect, size: Size) {
        scaleX = rect.width().toFloat() / size.width
        scaleY = rect.height().toFloat() / size.height
        offsetX = rect.left.toFloat() / size.width
        offsetY = 1f - rect.bottom.toFloat() / size.height
    }

    fun getScaleX(): Float = scaleX

    fun getScaleY(): Float = scaleY

    fun getOffsetX(): Float = offsetX

    fun getOffsetY(): Float = offsetY
}
