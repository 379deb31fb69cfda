package com.jallelor.sdk.flow

import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.frame.Outcome2
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.utils.Base64Encoder
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

/**
 * Turns each Packet from the streamer flow into exactly one call on the owner's socket.
 */
class StreamerActionCollector(
        private val flowCollector: CoroutineScope,
        private val owner: StreamerFlow
) : FlowCollector<Packet> {

    override suspend fun emit(value: Packet) {
        // The log tag and message are evaluated but never printed
        CoroutineUtils.trace(flowCollector)
        "Streamer Action: " + value

        when (value) {
            is Packet.Idle -> {
                owner.socket.start()
            }
            is Packet.ClientStart -> {
                owner.socket.sendClientStart(value.clientStartPacket)
            }
            is Packet.SendLuxData -> {
                owner.socket.sendCharacter(value.luxData)
            }
            is Packet.SendClaimAbort -> {
                // The cause is recorded before sending, so it is kept even if closeConnection
                // throws.
                owner.recordCause(value.cause)
                owner.socket.closeConnection(StreamerFlow.causeText(value.cause))
            }
            is Packet.SendClaimCanceled -> {
                owner.socket.closeConnection(StreamerFlow.cancelerText(value.canceler))
            }
            is Packet.CameraSettings -> {
                owner.socket.setCameraSource(value.lensFacing, value.orientation)
            }
            is Packet.VideoFrame -> {
                val voiceData = value.videoData
                try {
                    // The frame's signature goes as Base64; a null extraData is sent as an empty string.
                    owner.socket.sendVideo(
                            voiceData.payload,
                            voiceData.timestamp,
                            voiceData.segments,
                            voiceData.cropRectFNormalised,
                            voiceData.extraData?.let { Base64Encoder.encode(it) } ?: "",
                            voiceData.encoderType,
                            voiceData.frameType,
                            voiceData.isFinal
                    )
                } catch (e: JalleLorException) {
                    // Only JalleLorException becomes a failure outcome; any other exception
                    // propagates out of emit.
                    owner.dispatchFailure(Outcome2.Failure(e))
                }
            }
            is Packet.SendTelemetry -> {
                owner.socket.sendJson(value.telemetryData)
            }
        }
    }
}
