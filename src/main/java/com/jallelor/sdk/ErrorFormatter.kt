package com.jallelor.sdk

import java.util.Locale

/** Number formats of the debug and log texts. */
object ErrorFormatter {
    @JvmStatic
    fun formatValue(value: Double?): String = if (value == null) "-" else String.format(Locale.US, "%.4f", value)

    @JvmStatic
    fun formatCompact(value: Double?): String = if (value == null) "-" else String.format(Locale.US, "%.2f", value)

    /** An error as the logs show it: its class and message. */
    @JvmStatic
    fun formatError(error: Throwable): String = "${error.javaClass.simpleName}: ${error.message}"

    @JvmStatic
    fun describe(error: Throwable): String = formatError(error)
}
