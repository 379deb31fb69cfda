/*
 * Writes each capture to a byte sink under a fresh id and can park a response callback under that
 * id. Incoming ObjectHolder responses reach dispatch through the connection's handler table, which
 * hands each one to its callback by id. While callbacks wait, one timeout runs and restarts on
 * every change; if it fires, the listener gets the latest token. The other methods forward frame
 * statistics and a timestamp.
 */
package com.jallelor.sdk.frames

import com.jallelor.sdk.capture2.Capture
import com.jallelor.sdk.capture2.Holder
import com.jallelor.sdk.codec2.ByteCodec
import com.jallelor.sdk.codec2.TextEncoder
import com.jallelor.sdk.components.EventSink
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.nativeio.ByteSink
import com.jallelor.sdk.messaging.BytePayload
import com.jallelor.sdk.messaging.MessageDispatcher
import com.jallelor.sdk.messaging.TimeoutScheduler

internal class MessageSender(
    endpoint: CameraSession.Endpoint2,
    private val messageListener: (String?) -> Unit,
    private val transport: ByteCodec,
    private val encoder: TextEncoder,
    private val connection: MessageDispatcher,
) {
    private val counter = BytePayload()
    private val stats = FrameCounter()
    // Response callbacks keyed by the message id they wait for
    private val pendingCallbacks = HashMap<Int, (Holder.ObjectHolder) -> Unit>()
    /**
     * Seconds become milliseconds for the scheduler; for example, 30 gives 30000.
     */
    private val scheduler = TimeoutScheduler(endpoint.timeoutSeconds * 1000)
    /**
     * Set only when a send registers a handler, and read later when the timeout fires.
     */
    private var token: String? = null

    fun nextId(): Int = stats.offset
    fun encode(bytes: ByteArray, useKeyframe: Boolean, id: String): ByteArray {
        return counter.addChunk(bytes, useKeyframe, id)
    }

    /**
     * Any failure in wrapping or dispatching goes to errorHandler and is not thrown.
     */
    fun deliver(payload: ByteArray, errorHandler: (Exception) -> Unit) {
        try {
            connection.dispatch(transport.wrap(payload))
        } catch (ex: Exception) {
            errorHandler(ex)
        }
    }

    fun send(
        capture: Capture,
        sink: ByteSink,
        events: EventSink?,
        handler: ((Holder.ObjectHolder) -> Unit)?,
        onError: (Exception) -> Unit,
    ) {
        // The id is taken before registering, so the callback key matches the id passed to
        // readBytes.
        val id = stats.pending.incrementAndGet()
        if (handler != null) {
            register(id, handler)
            setToken(encoder.encodeToString(capture))
        }
        try {
            val data = transport.readBytes(capture, id)
            sink.write(data)
            // Events get the byte count only after the write succeeds.
            events?.dispatchEvent(data.size)
        } catch (ex: Exception) {
            onError(ex)
        }
    }

    private fun setToken(value: String?) {
        token = value
    }

    private fun register(id: Int, handler: (Holder.ObjectHolder) -> Unit) {
        pendingCallbacks[id] = handler
        // Each new registration restarts the timeout.
        flushPending()
    }

    // Restarts the timeout; when it fires the listener gets the current token
    fun flushPending() {
        scheduler.schedule {
            messageListener(token)
        }
    }

    fun adjustCounter(step: Long) {
        counter.setTimestamp(counter.timestamp + step)
    }

    fun getMaxRetries(): Int = 5
    fun recordRate(fps: Int) {
        // The fps value is scaled down by 100, so 30 gives 0.3, and getAverage returns that value.
        stats.setScale(fps / 100.0)
    }

    fun recordCount(count: Int) {
        stats.setLimit(count)
    }

    fun clearStats() {
        stats.advanceCounter()
    }

    fun resetStats() {
        stats.advanceOffset()
    }

    fun getAverage(): Double {
        return stats.scale
    }

    fun getLoadRatio(): Double {
        // Half of counter over limit; for example, 40 and 100 give 0.2.
        return (stats.counter.toDouble() / stats.limit) * 0.5
    }

    fun getClock(): Long = counter.timestamp
    fun stopScheduler() {
        scheduler.cancelTimer()
    }

    private fun dispatch(response: Holder.ObjectHolder) {
        // The response's getLimit value is used as the id; an unknown id yields a null handler,
        // which is skipped.
        val handler = pendingCallbacks[response.getLimit()]
        pendingCallbacks.remove(response.getLimit())
        // The timer stops once no callbacks remain and restarts otherwise.
        if (pendingCallbacks.isEmpty()) {
            stopScheduler()
        } else {
            flushPending()
        }
        handler?.invoke(response)
    }

    init {
        // Route incoming responses of this type back to the waiting callbacks
        connection.handlers[Holder.ObjectHolder::class] = { response: Holder ->
            dispatch(response as Holder.ObjectHolder)
        }
    }
}
