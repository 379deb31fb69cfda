package com.jallelor.sdk.booleanstate

import java.util.concurrent.atomic.AtomicLong

/** Adds up the bytes written to the socket; each event carries the size of one message. */
class EventListener {
    private val sentBytes = AtomicLong()

    fun sentBytes(): AtomicLong = sentBytes

    fun onEvent(bytes: Int) {
        sentBytes.addAndGet(bytes.toLong())
    }
}
