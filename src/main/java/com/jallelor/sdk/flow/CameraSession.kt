package com.jallelor.sdk.flow

import com.jallelor.sdk.JalleLor
import com.jallelor.sdk.cameray.Orientation

/** The capture options that the preview renderer, the effects and the capture screen read. */
class CameraSession(private val options: Options = Options()) {
    /** The capture screen's orientation. */
    class Options(private val orientation: Orientation = Orientation.PORTRAIT) {
        fun orientation(): Orientation = orientation
    }

    fun options(): Options = options

    /** The liveness server's connection: how long connecting may take, and the pins of its certificates. */
    class Endpoint2(val timeoutSeconds: Long, val certificates: List<JalleLor.Options.Certificate>)

    /** BLUR blurs the preview inside the oval; CLEAR shows it sharp. */
    enum class BlurMode { BLUR, CLEAR }

    enum class ColorScheme { SHADED, VIBRANT, CLASSIC }

    /** How the preview is drawn (the app's options), and whether the effects reach outside the oval. */
    var filter: JalleLor.Options.Filter = JalleLor.Options().filter
    var isExteriorEffectsDisabled = false
}
