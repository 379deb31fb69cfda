/*
 * Hands each encoded frame arriving on a flow to the processing scope, one handleFrame call per
 * emitted value, in arrival order.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.frame.FrameEncoded
import kotlinx.coroutines.flow.FlowCollector

internal class ElseResultCollector(private val scope: ProcessingScope) : FlowCollector<FrameEncoded> {

    override suspend fun emit(value: FrameEncoded) {
        val i = BYTE
        val i1 = (i and 0x1d) - (-(-(i or 0x1d))).inv() - 1
        CHAR = i1 % 128
        val i2 = i1 % 2

        // Only the encodedFrame payload is passed on; the FrameEncoded wrapper itself is not given
        // to the scope.
        scope.handleFrame(value.encodedFrame)

        val i3 = BYTE
        val i4 = (i3 xor 0x37) + ((i3 and 0x37) shl 1)
        CHAR = i4 % 128
        val i5 = i4 % 2
    }

    // Obfuscation counters; they do not affect the result.
    private companion object {
        var BYTE: Int = 0
        var CHAR: Int = 1
    }
}
