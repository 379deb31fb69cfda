package com.jallelor.sdk.new_

import com.jallelor.sdk.capture.FormulaSettings
import com.jallelor.sdk.capture.CaptureLogger
import com.jallelor.sdk.capture.Phase
import com.jallelor.sdk.codec.SdkConfig

/**
 * The session's settings as the server gave them at client_start: the video codec and its
 * configuration ([cipher]), the server's hint for the user ([transport]) and the assurance the
 * session gives ([clock]).
 */
class SessionSettings(val cipher: SdkConfig?, val transport: String, val clock: VerificationMode) {
    /** The lighting formulas that the face analysis (capture.FaceCapture) runs on each frame. */
    lateinit var retryPolicy: FormulaSettings

    // The capture processors' settings: the GPA quality gate's thresholds and the flash's log (logger),
    // strict tracking, the flash colours in order (codec), whether a supplementary frame goes
    // before the flash (isEnabled), and the LA scan's schedule (scheduler).
    var logger = CaptureLogger(2, 5)
    var isStrict = false
    var codec = listOf(android.R.color.white, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.black).map(::Phase)
    var supplementaryFrame = true

    /** The LA scan's schedule: 6 s in 3 stages, 30 frames a stage, sensors tracked in mode 1; none for GPA. */
    val scheduler: ScanScheduler? = if (clock == VerificationMode.LIVENESS) ScanScheduler(6f, 3, 30, 1) else null

    fun isEnabled(): Boolean = supplementaryFrame
}
