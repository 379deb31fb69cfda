/*
 * Holds one encoded frame's bytes with its timestamp and its final and supplementary flags.
 */
package com.jallelor.sdk.frame

data class EncodedFrame(
    val data: ByteArray,
    val isFinal: Boolean,
    val timestamp: Long,
    val isSupplementary: Boolean
) {
    override fun toString(): String {
        // Shows only the byte count, never the frame contents.
        return "EncodedFrame(isFinal=$isFinal, isSupplementary=$isSupplementary timestamp=${timestamp} data size=${data.size}}"
    }
}
