package com.jallelor.sdk.flow

import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import com.jallelor.sdk.core.ReflectionCache
import com.jallelor.sdk.core.StreamerActionType
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.frame.Outcome2
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.utils.Base64Encoder
import com.jallelor.sdk.utils.CoroutineUtils
import java.lang.reflect.Method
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
        CoroutineUtils.logTag(flowCollector)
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
                // The cause is recorded before sending, so it is kept even if sendRegistration
                // throws.
                owner.recordCause(value.cause)
                owner.socket.sendRegistration(StreamerFlow.causeText(value.cause))
            }
            is Packet.SendClaimCanceled -> {
                owner.socket.sendRegistration(StreamerFlow.cancelerText(value.canceler))
            }
            is Packet.CameraSettings -> {
                owner.socket.setCameraSource(value.lensFacing, value.orientation)
            }
            is Packet.VideoFrame -> {
                val voiceData = value.videoData
                // Static "int" method invoked reflectively; the lookup is cached under its id
                try {
                    val methods = ReflectionCache.cache
                    // The Method is resolved and looked up only when this key is missing, then
                    // stored under the same key for later frames.
                    var method = methods[1186997918]
                    if (method == null) {
                        val methodClass = ReflectionCache.resolveClass(
                                (47569 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                TypedValue.complexToFloat(0).compareTo(0.0f) + 30,
                                154 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        method = methodClass.getMethod("int", StreamerActionType::class.java)
                        methods[1186997918] = method
                    }
                    (method as Method).invoke(null, StreamerActionType.AND5)
                } catch (e: Throwable) {
                    // Reflective invoke wraps the target's exception, so its cause is rethrown; a
                    // throwable with no cause is rethrown unchanged.
                    throw e.cause ?: e
                }
                // Runs only if the reflective call returned normally.
                try {
                    // A null extraData is sent as an empty string instead of being decoded.
                    owner.socket.sendVideo(
                            voiceData.payload,
                            voiceData.timestamp,
                            voiceData.segments,
                            voiceData.cropRectFNormalised,
                            voiceData.extraData?.let { Base64Encoder.decode(it) } ?: "",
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
