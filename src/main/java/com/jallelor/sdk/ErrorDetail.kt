package com.jallelor.sdk

/** Why the server did not accept the capture, by its feedback code. */
class ErrorDetail private constructor(val feedbackCode: String) {

    override fun toString(): String = feedbackCode

    companion object {
        @JvmStatic
        fun from(code: String): ErrorDetail = ErrorDetail(code)
    }
}
