/*
 * Wraps one EncodedFrame so that equality, hashing and printing all defer to the wrapped value.
 */
package com.jallelor.sdk.frame

class FrameEncoded(
    val encodedFrame: EncodedFrame
) {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is FrameEncoded) return false

        // The result rests on EncodedFrame's own equals.
        return encodedFrame == other.encodedFrame

    }

    override fun hashCode(): Int {
        return encodedFrame.hashCode()
    }

    override fun toString(): String {
        return "FrameEncoded(encodedFrame=$encodedFrame)"
    }

}
