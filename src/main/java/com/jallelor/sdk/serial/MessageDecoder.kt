package com.jallelor.sdk.serial

import com.jallelor.sdk.capture2.Capture
import com.jallelor.sdk.codec2.TextEncoder

/** Names a client message by its type, e.g. for the timeout that waits on its ack. */
internal class MessageDecoder : TextEncoder {

    override fun encodeToString(capture: Capture): String = typeOf(capture)

    companion object {
        fun typeOf(capture: Capture): String = when (capture) {
            is Capture.ClientStart -> "client_start"
            is Capture.Video -> "video"
            is Capture.Sensor -> "lux"
            is Capture.Json -> "telemetry"
            is Capture.Cancel -> "cancel"
            is Capture.ResultAck -> "result_ack"
        }
    }
}
