package com.jallelor.sdk.sources

/** The flash's timing as the GPA capture reads it. */
interface EventSource {
    /** How long each colour of the flash is held, in ms. */
    fun config(): Long
}
