package com.jallelor.sdk.utils

import android.graphics.RectF
import android.util.Size

/**
 * Geometry of the camera image inside the preview, in the preview's normalised coordinates
 * (0 to 1, y up as GL has it), and of the oval's bounds in view pixels.
 */
object GeometryUtils {
    /** Top and bottom edges of an image of [image] size centred in [view]. */
    @JvmStatic
    fun scaleFactors(view: Size, image: Size): FloatArray {
        val half = image.height.toFloat() / view.height / 2f
        return floatArrayOf(0.5f + half, 0.5f - half)
    }

    /** Left and right edges of an image of [image] size centred in [view]. */
    @JvmStatic
    fun horizontalBounds(view: Size, image: Size): FloatArray {
        val half = image.width.toFloat() / view.width / 2f
        return floatArrayOf(0.5f - half, 0.5f + half)
    }

    /** An edge moved by the crop's scale and offset. */
    @JvmStatic
    fun scaledBound(edge: Float, scale: Float, offset: Float): Float = edge * scale + offset

    /** The oval's box, 3:4, three quarters of the view's width, centred. */
    @JvmStatic
    fun createBounds(width: Int, height: Int): RectF {
        val ovalWidth = width * 0.75f
        val ovalHeight = ovalWidth / 0.75f
        val left = (width - ovalWidth) / 2f
        val top = (height - ovalHeight) / 2f
        return RectF(left, top, left + ovalWidth, top + ovalHeight)
    }

    /** [bounds] shrunk by [shift] at the top and kept centred, so it keeps its aspect ratio. */
    @JvmStatic
    fun insetBounds(bounds: RectF, shift: Float): RectF {
        val dx = shift * bounds.width() / bounds.height() / 2f
        return RectF(bounds.left + dx, bounds.top + shift, bounds.right - dx, bounds.bottom)
    }
}
