package com.jallelor.sdk.components

/** Restarts the timing of the capture. */
interface ConfigSource {
    fun refresh()
}
