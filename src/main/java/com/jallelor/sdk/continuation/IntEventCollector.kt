/*
 * Watches camera events on a flow and turns camera errors into state-machine input. Each emitted
 * event is traced against the coroutine scope. An ErrorEvent is wrapped as FailedState with its
 * exception and sent to the processing scope's state machine; every other event causes no
 * transition.
 */
package com.jallelor.sdk.continuation

import com.jallelor.sdk.capture.CameraEvent as CameraEvent2
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

internal class IntEventCollector(private val scope: CoroutineScope, private val processingScope: ProcessingScope) : FlowCollector<CameraEvent2> {

    override suspend fun emit(value: CameraEvent2) {
        val i = CHAR
        val i1 = i or 0x61
        val i2 = (i1 shl 1) - (-((i and 0x61).inv() and i1)).inv() - 1
        BYTE = i2 % 128
        if ((if (i2 % 2 != 0) 15 else 23) != 15) {
            CoroutineUtils.trace(scope)
            "Received: camera " + value
        } else {
            CoroutineUtils.trace(scope)
            "Received: camera " + value
            val i3 = 60 / 0
        }
        // Only errors drive the machine here. In the Verifying state, FailedState moves the
        // session to Finished with an ErrorOutcome holding this exception, so a camera error
        // during verification ends the session.
        if (value is CameraEvent2.ErrorEvent) {
            processingScope.stateMachine.transition(ProcessingScope.Event.FailedState(value.exception))
            val i3 = CHAR
            val i4 = i3 and 0x5d
            val i5 = -(-(i3 or 0x5d))
            val i6 = (i4 and i5) + (i5 or i4)
            BYTE = i6 % 128
            val i7 = i6 % 2
        }
        val i3 = BYTE
        val i4 = i3 and 0x19
        val i5 = (i3 or 0x19) and i4.inv()
        val i6 = i4 shl 1
        val i7 = (i5 and i6) + (i5 or i6)
        CHAR = i7 % 128
        val i8 = i7 % 2
    }

    // Obfuscation counters; they do not affect the result.
    private companion object {
        var BYTE: Int = 0
        var CHAR: Int = 1
    }
}
