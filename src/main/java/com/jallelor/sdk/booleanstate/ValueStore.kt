package com.jallelor.sdk.booleanstate

import com.jallelor.sdk.messaging.UtcClock

/** The start time of a timed span; reload starts it again. */
class ValueStore {
    @Volatile
    private var startedAt: Long? = null

    fun reload() {
        startedAt = UtcClock.getUtcTimeMillis()
    }

    /** Milliseconds since the last reload, or null if it never started. */
    fun elapsed(): Long? = startedAt?.let { UtcClock.getUtcTimeMillis() - it }
}
