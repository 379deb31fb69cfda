package com.jallelor.sdk.result

/**
 * The frame the liveness scan is taking: the primary one at the end of the scan, or a secondary
 * (supplementary) one after it.
 */
class FrameResult {
    enum class Mode { PRIMARY, SECONDARY }

    private var current = Mode.PRIMARY

    fun getMode(): Mode = current

    fun setMode(mode: Mode) {
        current = mode
    }
}
