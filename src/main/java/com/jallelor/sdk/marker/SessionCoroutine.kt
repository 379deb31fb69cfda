package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.frame.toFaceState

/**
 * Maps the given target state to a face state and shows it on the controller.
 */
internal suspend fun PreviewController.sessionCoroutine(source: CaptureModels.TargetState) {
    // Each call shows a face state, even if the target state repeats.
    showFaceState(toFaceState(source))
}
