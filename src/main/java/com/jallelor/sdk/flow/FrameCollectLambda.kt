/*
 * Invoking it with a camera frame and an optional codec selector returns immediately, doing
 * nothing.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.codec.CodecSelector

internal class FrameCollectLambda {
    suspend operator fun invoke(cameraFrame: CameraFrame, codecSelector: CodecSelector?) {

    }
}
