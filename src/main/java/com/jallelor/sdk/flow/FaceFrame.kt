/*
 * Bundles one camera frame's bitmap, optional face feature, bounds, animation phase, orientation,
 * mirroring and quality, and stamps each new instance with a serial from a counter shared by all
 * instances. Equality and hashing cover the constructor values but not the serial.
 */
package com.jallelor.sdk.flow

import android.graphics.Bitmap
import android.graphics.RectF
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.ViewStates.AnimationPhase
import com.jallelor.sdk.face.model.FaceFeature

class FaceFrame(
    val camera: CameraSession,
    val bitmap: Bitmap,
    val feature: FaceFeature?,
    val bounds: RectF,
    @JvmField var mode: AnimationPhase,
    val orientation: Int,
    val mirrored: Boolean,
    val quality: Int,
) {

    // Sequence number taken from the shared counter when the frame is created
    val serial: Int

    companion object EMPTY {

        @JvmField
        var nextSerial = 0
    }

    /**
     * The current counter value becomes the serial before the increment, so the first frame gets 0
     * and the next gets 1.
     */
    init {
        val previousSerial = nextSerial
        nextSerial = previousSerial + 1
        serial = previousSerial
    }

    /**
     * The serial is not compared, so frames with different serials can still be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FaceFrame) {
            return false
        }
        if (camera != other.camera) {
            return false
        }
        if (bitmap != other.bitmap) {
            return false
        }
        if (feature != other.feature) {
            return false
        }
        if (bounds != other.bounds) {
            return false
        }
        // The animation phase is compared by identity rather than equals.
        if (mode !== other.mode) {
            return false
        }
        if (orientation != other.orientation) {
            return false
        }
        if (mirrored != other.mirrored) {
            return false
        }
        return quality == other.quality
    }

    /**
     * The hash includes mode, which is a var, so changing mode changes the hash.
     */
    override fun hashCode(): Int {
        var result = camera.hashCode()
        result = result * 31 + bitmap.hashCode()
        result = result * 31 + (feature?.hashCode() ?: 0)
        result = result * 31 + bounds.hashCode()
        result = result * 31 + mode.hashCode()
        result = result * 31 + orientation.hashCode()
        result = result * 31 + (if (mirrored) 1 else 0)
        result = result * 31 + quality.hashCode()
        return result
    }

    /**
     * Prints every constructor value but not the serial.
     */
    override fun toString(): String =
        "if(do=$camera, if=$bitmap, for=$feature, new=$bounds, char=$mode, int=$orientation, else=$mirrored, case=$quality)"
}
