/*
 * Translates between the view's animation phases, the capture target states and the face statuses;
 * Java callers reach these functions as static methods of FeedbackMapper.
 */
@file:JvmName("FeedbackMapper")

package com.jallelor.sdk.frame

import com.jallelor.sdk.ViewStates
import com.jallelor.sdk.frame.status.FaceStatus

/**
 * Phases with no target counterpart, such as END_FACE_PATH, fall to NO_TARGET, and toFaceState
 * turns that back into NO_FACE, so a round trip does not restore them.
 */
fun ViewStates.AnimationPhase.toTargetState(): CaptureModels.TargetState = when (this) {
    ViewStates.AnimationPhase.TOO_CLOSE -> CaptureModels.TargetState.TOO_CLOSE
    ViewStates.AnimationPhase.READY -> CaptureModels.TargetState.READY
    ViewStates.AnimationPhase.TOO_BRIGHT -> CaptureModels.TargetState.TOO_BRIGHT
    ViewStates.AnimationPhase.TOO_FAR -> CaptureModels.TargetState.TOO_FAR
    else -> CaptureModels.TargetState.NO_TARGET
}

/**
 * With no else branch, every TargetState must be listed, so adding a value stops compilation until
 * it is mapped here.
 */
fun toFaceState(target: CaptureModels.TargetState): ViewStates.AnimationPhase = when (target) {
    CaptureModels.TargetState.TOO_CLOSE -> ViewStates.AnimationPhase.TOO_CLOSE
    CaptureModels.TargetState.READY -> ViewStates.AnimationPhase.READY
    CaptureModels.TargetState.TOO_BRIGHT -> ViewStates.AnimationPhase.TOO_BRIGHT
    CaptureModels.TargetState.TOO_FAR -> ViewStates.AnimationPhase.TOO_FAR
    CaptureModels.TargetState.NO_TARGET -> ViewStates.AnimationPhase.NO_FACE
}

/** The LA scan's face status for a phase; the end of the face path is the scan's end. */
fun toFaceStatus(phase: ViewStates.AnimationPhase): FaceStatus = when (phase) {
    // Unlisted phases, NO_FACE among them, report FaceStatus.NO_FACE through the else branch.
    ViewStates.AnimationPhase.TOO_CLOSE -> FaceStatus.TOO_CLOSE
    ViewStates.AnimationPhase.TOO_FAR -> FaceStatus.TOO_FAR
    ViewStates.AnimationPhase.TOO_BRIGHT -> FaceStatus.TOO_BRIGHT
    ViewStates.AnimationPhase.READY -> FaceStatus.READY
    ViewStates.AnimationPhase.END_FACE_PATH -> FaceStatus.FINISHED
    else -> FaceStatus.NO_FACE
}
