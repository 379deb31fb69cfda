/*
 * Reads current epoch milliseconds through a Calendar set to UTC.
 */
package com.jallelor.sdk.messaging

import java.util.Calendar
import java.util.TimeZone

internal object UtcClock {
    @JvmStatic
    fun getUtcTimeMillis(): Long {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
    }
}
