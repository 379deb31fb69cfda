package com.jallelor.sdk.messaging

/** Hands encoder chunks on to the socket; [timestamp] is the running byte total. */
internal class BytePayload {
    var timestamp: Long = 0

    @JvmName("setTimestampValue")
    fun setTimestamp(value: Long) {
        timestamp = value
    }

    /** The bytes to send for one encoded chunk of the named stream. */
    @Suppress("UNUSED_PARAMETER")
    fun addChunk(bytes: ByteArray, keyframe: Boolean, id: String): ByteArray = bytes
}
