package com.jallelor.sdk.logging

import android.util.Log

/** The SDK's log: warnings and errors under a tag. */
object IPLog {
    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String?) {
        Log.e(tag, message ?: "")
    }
}
