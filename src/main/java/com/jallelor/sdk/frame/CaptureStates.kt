package com.jallelor.sdk.frame

/** The text shown for a capture problem. */
object CaptureStates {
    @JvmStatic
    fun fromError(error: BlurModels.CaptureError): String = error.message
}
