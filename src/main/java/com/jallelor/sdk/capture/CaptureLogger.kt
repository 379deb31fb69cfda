package com.jallelor.sdk.capture

import android.util.Log

/**
 * The GPA capture's settings for its quality gate, with the log of its flash sequence: a face must
 * be seen in [lowerThreshold] frames in a row before frames are analysed, and [upperThreshold]
 * frames in a row without a face before a missing face is.
 */
class CaptureLogger(val lowerThreshold: Int, val upperThreshold: Int) {
    fun log(message: String) {
        Log.d("CaptureView", message)
    }
}
