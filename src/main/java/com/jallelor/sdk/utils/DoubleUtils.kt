package com.jallelor.sdk.utils

object DoubleUtils {
    /** Both null, or both equal. */
    @JvmStatic
    fun areEqual(a: Double?, b: Double?): Boolean = a == b
}
