package com.jallelor.sdk.flow

/** The capture options that the preview renderer and the effects read. */
class CameraSession {
    /** BLUR blurs the preview inside the oval; CLEAR shows it sharp. */
    enum class BlurMode { BLUR, CLEAR }

    enum class ColorScheme { SHADED, VIBRANT, CLASSIC }
}
