/*
 * Stores each collected size on the owner as the preview size and passes it on to the face
 * detector.
 */
package com.jallelor.sdk.flow

import android.util.Size
import kotlinx.coroutines.flow.FlowCollector

class SizeCollector(private val owner: OrientationOwner) : FlowCollector<Size> {

    override suspend fun emit(value: Size) {
        owner.previewSize = value
        // Skipped when faceDetector is null.
        owner.faceDetector?.setSize(owner.previewSize)
    }

}
