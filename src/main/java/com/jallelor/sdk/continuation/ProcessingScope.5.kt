package com.jallelor.sdk.continuation

import com.jallelor.sdk.Canceler
import com.jallelor.sdk.core.FrameConfig
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.crypto.KeyStoreException2
import com.jallelor.sdk.crypto.KeyType
import com.jallelor.sdk.face.TrackedFaceScaled
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.EncodedFrame
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.frame.SessionScope
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.frame.TrackSource
import com.jallelor.sdk.frame.VideoData
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.trace
import com.tinder.StateMachine

class ProcessingScope(
    private val stateHolder: StateFlows,
    private val interruptHandler: SessionScope,
    private val encoder: TrackSource,
    private val cryptoKeys: KeyType,
) : BaseCoroutineScope(), Cancellable {

    private val stateMachine: StateMachine<Action, ProcessingEvent, ContinuationEvent>

    private suspend fun emitFrame(canceler: Canceler) {
        trace()
        // The cancel reason goes through fetchAndEmit before the claim-canceled packet is sent
        // with the canceler.
        fetchAndEmit(CancelReason.Canceled)
        stateHolder.events().emit(Packet.SendClaimCanceled(canceler))
    }

    private suspend fun onFrameEncoded(frame: EncodedFrame) {
        trace()
        "onFrameEncoded -> streamer 🛒 frame size=${frame.data.size}"

        // The frame is only signed when a supported key type is configured.
        var fx: ByteArray? = null
        if (cryptoKeys != KeyType.UNSUPPORTED) {
            // A signing failure is only logged, so the frame is still sent with a null fx.
            try {
                fx = interruptHandler.sign(frame.data)
            } catch (e: KeyStoreException2) {
                e.printStackTrace()
                IPLog.error(trace(), e.localizedMessage)
            }
        }
        // With no settings, cipher or cipher session the frame is dropped without error, and
        // nothing is looked up or emitted.
        val settings = stateHolder.sessionSettings().value ?: return
        val cipher = settings.cipher ?: return
        val session = cipher.session ?: return
        try {
            // Tracked faces are matched to the frame by its timestamp, so the face data in the
            // packet belongs to this frame.
            val trackedFaces = encoder.getTrackedFaces(frame.timestamp)
            with(StringBuffer()) {
                trackedFaces.forEach { ts: TrackedFaceScaled ->
                    if (isNotEmpty()) append(",")
                    append(ts.sensorId)
                }
            }
            // Diagnostic values; the results are not used.
            trace()
            frame.timestamp
            trackedFaces.firstOrNull()?.lastTimeStampMs
            trackedFaces.lastOrNull()?.lastTimeStampMs
            stateHolder.events().emit(
                Packet.VideoFrame(
                    VideoData(
                        frame = frame.data,
                        timestamp = frame.timestamp,
                        factors = trackedFaces,
                        cropRect = stateHolder.cropState().value?.cropRectFNormalised,
                        fx = fx,
                        session = session,
                        config = if (frame.isSupplementary) {
                            FrameConfig.SUPPLEMENTARY
                        } else {
                            FrameConfig.AUTHENTICATION
                        },
                        isLast = frame.isFinal
                    )
                ),
            )
        } catch (e: JalleLorException) {
            // An JalleLorException from the face lookup or the emit moves the state machine to a
            // failed state instead of being thrown to the caller.
            stateMachine.transition(
                ProcessingEvent.FailedState(e)
            )
        }
    }
}
