package com.jallelor.sdk.utils

/** Debug tags of the SDK's coroutines. */
object CoroutineUtils {
    /** The tag of [owner]: its class's simple name. */
    @JvmStatic
    fun trace(owner: Any): String = owner.javaClass.simpleName
}
