package com.jallelor.sdk.utils

/** Log tags of the capture's classes. */
object LogUtils {
    /** The tag of [owner]: its class's simple name. */
    @JvmStatic
    fun tag(owner: Any): String = logTag(owner)

    @JvmStatic
    fun tagFor(owner: Any): String = logTag(owner)
}
