package com.jallelor.sdk.utils

/**
 * Lets a frame through only once [lower] frames in a row had a face, or [upper] frames in a row had
 * none, so that a flicker of the face detector doesn't change the capture's phase.
 */
class QualityGate(private val lower: Int, private val upper: Int) {
    private var withFace = 0
    private var withoutFace = 0

    fun shouldSkip(noFace: Boolean): Boolean {
        if (noFace) {
            withFace = 0
            return ++withoutFace < upper
        }
        withoutFace = 0
        return ++withFace < lower
    }
}
