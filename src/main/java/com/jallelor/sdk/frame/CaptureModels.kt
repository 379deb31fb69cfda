package com.jallelor.sdk.frame

/** What the capture screen shows. */
object CaptureModels {
    /** Where the face stands against the target oval. */
    enum class TargetState { TOO_CLOSE, READY, TOO_BRIGHT, TOO_FAR, NO_TARGET }
}
