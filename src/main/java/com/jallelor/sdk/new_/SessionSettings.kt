package com.jallelor.sdk.new_

import com.jallelor.sdk.capture.FormulaSettings
import com.jallelor.sdk.codec.SdkConfig

/**
 * The session's settings as the server gave them at client_start: the video codec and its
 * configuration ([cipher]), the server's hint for the user ([transport]) and the assurance the
 * session gives ([clock]).
 */
class SessionSettings(val cipher: SdkConfig?, val transport: String, val clock: VerificationMode) {
    /** The lighting formulas that the face analysis (capture.FaceCapture) runs on each frame. */
    lateinit var retryPolicy: FormulaSettings
}
