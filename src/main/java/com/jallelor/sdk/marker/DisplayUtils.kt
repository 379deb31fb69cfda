/*
 * Derive the current screen Orientation from the default display's rotation, shifting it a quarter
 * turn when the unrotated display is wider than tall.
 */
package com.jallelor.sdk.marker

import android.content.Context
import android.graphics.Point
import android.view.Surface
import android.view.WindowManager
import com.jallelor.sdk.cameray.Orientation

internal fun Context.isNaturalPortrait(): Boolean {
    val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    val rotation = display.rotation
    val size = Point()
    display.getSize(size)
    // A square display matches neither case, so it returns false.
    return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && size.x > size.y ||
            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && size.x < size.y
}

internal fun Context.getDisplayOrientation(): Orientation {
    val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    // With the shift, ROTATION_90 (1) yields 180 degrees and ROTATION_270 (3) wraps to 0;
    // otherwise it is rotation times 90.
    return Orientation.fromDegrees(
            90 * (if (isNaturalPortrait()) (display.rotation + 1) % 4 else display.rotation))!!
}
