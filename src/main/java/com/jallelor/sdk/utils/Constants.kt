/*
 * Formats settings and results as short one-line log texts; the codec prints as null when the
 * settings have no cipher.
 */
package com.jallelor.sdk.utils

import com.jallelor.sdk.core.SessionResult
import com.jallelor.sdk.new_.SessionSettings

/** Log texts of the session's values. */
object Constants {
    @JvmStatic
    fun describeSettings(settings: SessionSettings): String =
        "codec=${settings.cipher?.session} mode=${settings.clock} hint=${settings.transport}"

    @JvmStatic
    fun describeCore(result: SessionResult): String = "passed=${result.passed} reason=${result.reason}"
}
