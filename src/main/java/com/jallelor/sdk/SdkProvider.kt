package com.jallelor.sdk

/** Process-wide facts about how the SDK was started. */
object SdkProvider {
    /** Set when the capture was started through the callback launcher. */
    @Volatile
    @JvmField
    var launchedByCallback: Boolean = false

    @JvmStatic
    fun isCallback(): Boolean = launchedByCallback
}
