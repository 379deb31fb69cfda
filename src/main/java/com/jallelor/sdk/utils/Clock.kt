package com.jallelor.sdk.utils

/** Wall-clock time in UTC milliseconds since the epoch. */
object Clock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
