package com.jallelor.sdk.flow

import com.jallelor.sdk.Canceler
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.frame.Outcome2
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.json.SocketClient
import com.jallelor.sdk.utils.BaseCoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The streamer: hands each of the session's packets to [socket], one call each, and reports a frame
 * the socket could not send on [outcomes]. It keeps the cause of the last claim abort.
 */
class StreamerFlow internal constructor(
    val socket: SocketClient,
    packets: Flow<Packet>,
    private val outcomes: MutableSharedFlow<Outcome2>,
) : BaseCoroutineScope() {
    var lastCause: JalleLorException? = null
        private set

    init {
        launch { packets.collect(StreamerActionCollector(this, this@StreamerFlow)) }
    }

    fun recordCause(cause: JalleLorException) {
        lastCause = cause
    }

    internal suspend fun dispatchFailure(outcome: Outcome2) {
        outcomes.emit(outcome)
    }

    companion object {
        /** The reason a claim abort gives the server. */
        @JvmStatic
        fun causeText(cause: JalleLorException): String = cause.reason

        /** The reason a cancel gives the server: who canceled. */
        @JvmStatic
        fun cancelerText(canceler: Canceler): String = "canceled by " + canceler.name.lowercase()
    }
}
