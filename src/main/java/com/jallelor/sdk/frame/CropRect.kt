/*
 * Holds a crop area as an integer Rect plus a float RectF, and gives the pair value equality, so
 * two instances are equal only when both fields match.
 */
package com.jallelor.sdk.frame

import android.graphics.Rect
import android.graphics.RectF

class CropRect(val cropRect: Rect, val cropRectFNormalised: RectF) {
    override fun equals(other: Any?) =
        when {
            this === other -> true
            other is CropRect -> {
                when {
                    cropRect != other.cropRect -> false
                    cropRectFNormalised != other.cropRectFNormalised -> false
                    else -> true
                }
            }
            else -> false
        }

    /**
     * Mixes the two field hashes with factor 31, so instances that are equal also hash alike.
     */
    override fun hashCode() = cropRect.hashCode() * 31 + cropRectFNormalised.hashCode()

    override fun toString(): String {
        return "CropRectLA(cropRect=$cropRect, cropRectFNormalised=$cropRectFNormalised)"
    }
}
