package com.jallelor.sdk.default_

/** Reads the current scale of the camera telemetry. */
interface ScaleSource {
    fun readScale(): Float
}
