package com.jallelor.sdk.sources

/** The capture's camera as the GPA flash reads it. */
interface CameraSource {
    /** The camera, for the log. */
    fun describe(): String

    /** How long the camera takes to settle its exposure once it is locked, in ms. */
    fun config(): Long
}
