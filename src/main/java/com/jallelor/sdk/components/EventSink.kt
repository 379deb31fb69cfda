package com.jallelor.sdk.components

/** Told of each message written to the socket, with its size in bytes. */
interface EventSink {
    fun dispatchEvent(id: Int)
}
