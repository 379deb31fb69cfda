// Stand-in for the on-device face detector (a device model this machine can't run): it reports the
// face box it is given, over every frame, or no face when it is given none.
package com.jallelor.sdk.face

import android.graphics.Bitmap
import android.graphics.RectF
import com.jallelor.sdk.face.model.FaceFeature

class FaceDetector {
    fun detect(bitmap: Bitmap): FaceFeature? = box?.let { FaceFeature(RectF(it), null) }

    companion object {
        /** The face box to report, in frame pixels; null reports no face. */
        @JvmStatic
        var box: RectF? = null
    }
}
