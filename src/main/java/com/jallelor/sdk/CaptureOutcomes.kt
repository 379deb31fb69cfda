package com.jallelor.sdk

import android.graphics.Bitmap

/** The frame a successful capture kept, when there is one. */
class CapturedFrame(val frame: Bitmap?)

/** Why the server refused the capture, by its feedback code, and the frame it judged. */
class FailureReport(val reason: ErrorDetail, val frame: Bitmap?)

/** A failure reason as the server's feedback code gives it. */
class ErrorDetail(val feedbackCode: String) {
    override fun toString(): String = feedbackCode

    companion object {
        @JvmStatic
        fun from(feedbackCode: String): ErrorDetail = ErrorDetail(feedbackCode)
    }
}
