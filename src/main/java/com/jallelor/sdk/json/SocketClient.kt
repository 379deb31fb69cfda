/*
 * Runs one streaming session over a WebSocket and relays its events to a SocketListener. Outgoing
 * captures go through sendMessage into MessageSender.send, together with the transport and the
 * video sink. Incoming bytes go to MessageSender.deliver, whose dispatcher picks a handler from
 * the decoded Holder subclass. Call start() first: until the transport is open, every send method
 * either returns silently or, for sendVideo, throws. After each accepted result a DelayedAction is
 * scheduled that later disconnects the socket.
 */
package com.jallelor.sdk.json

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import com.jallelor.sdk.GlobalConfig
import com.jallelor.sdk.cameray.CameraController
import com.jallelor.sdk.nativeio.ByteSink
import com.jallelor.sdk.capture.FrameResult
import com.jallelor.sdk.capture2.Capture
import com.jallelor.sdk.capture2.Holder
import com.jallelor.sdk.codec.CodecType
import com.jallelor.sdk.components.EventSink
import com.jallelor.sdk.flow.SensorSample
import com.jallelor.sdk.messaging.CameraSlot
import com.jallelor.sdk.messaging.DelayedAction
import com.jallelor.sdk.messaging.MessageDispatcher
import com.jallelor.sdk.connection.ResultValidator
import com.jallelor.sdk.messaging.UtcClock
import com.jallelor.sdk.messaging.TokenHolder
import com.jallelor.sdk.core.FrameConfig
import com.jallelor.sdk.core.SessionResult
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.core.exception.NetworkException
import com.jallelor.sdk.core.exception.ServerException
import com.jallelor.sdk.core.exception.UnexpectedErrorException
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.frames.MessageSender
import com.jallelor.sdk.model.ServerConfig
import com.jallelor.sdk.nativeio.WebSocketTransport
import com.jallelor.sdk.protocol.StartResponse
import com.jallelor.sdk.serial.MessageDecoder
import com.jallelor.sdk.serial.MessageEncoder
import kotlin.reflect.KClass
import org.json.JSONObject

class SocketClient(
    private val context: Context,
    token: String,
    name: String,
    config: CameraSession.Endpoint2,
    videoSender: EventSink,
    listener: SocketListener
) {

    companion object {
        private val TAG = "\uD83D\uDD0C " + SocketClient::class.java.simpleName

        /**
         * Static entry to reportTimeout. A null message becomes an empty string.
         */
        @JvmStatic
        fun notifyTimeout(client: SocketClient, message: String?) = client.reportTimeout(message.orEmpty())

        @JvmStatic
        fun getTag(): String = TAG
    }

    /**
     * Sink handed to every MessageSender.send call, alongside the transport.
     */
    private val videoSender: EventSink
    private val listener: SocketListener
    /**
     * Holds the session name. Its getName() is appended to the socket path and stamped into
     * results, client_start and video messages.
     */
    private val config: TokenHolder
    private val transport: WebSocketTransport
    private val cameraSource: CameraSlot
    private val messageSender: MessageSender
    private val keepAlive: DelayedAction

    /**
     * Inside this block, a bare `config` means the CameraSession.Endpoint2 constructor parameter,
     * not the TokenHolder property. The property must be assigned before the transport is built,
     * because buildPath reads it.
     */
    init {
        this.videoSender = videoSender
        this.listener = listener
        this.config = TokenHolder(name, config)
        transport = WebSocketTransport(buildPath(token), context, config)
        cameraSource = CameraSlot()
        messageSender = MessageSender(
            config,
            { reason: String? -> reportTimeout(reason.orEmpty()) },
            MessageEncoder(context),
            MessageDecoder(),
            MessageDispatcher(
                hashMapOf<KClass<*>, (Holder) -> Unit>(
                    Holder.MixedHolder::class to { message: Holder ->
                        handleResult(message as Holder.MixedHolder)
                    },
                    Holder.StringHolder::class to { message: Holder ->
                        notifyAbort(message as Holder.StringHolder)
                    },
                    Holder.IntHolder::class to { message: Holder ->
                        handleRateUpdate(message as Holder.IntHolder)
                    }
                )
            )
        )
        // The delayed action closes the socket with a null reason. It is armed by startKeepAlive
        // and cancelled by disconnect.
        keepAlive = DelayedAction {
            disconnect(null)
        }
    }

    /**
     * Blends the load ratio with the average so the result moves from the ratio towards 1. With
     * ratio 0.4 and average 0.5 it gives 0.4 + 0.6 × 0.5 = 0.7. When both inputs lie in 0..1, the
     * result does too.
     */
    fun getProgress(): Double {
        val ratio = messageSender.getLoadRatio()
        return ratio + (1.0 - ratio) * messageSender.getAverage()
    }

    fun setQuality(quality: Int) {
        messageSender.recordCount(quality)
    }

    fun start() {
        startSession()
    }

    /**
     * Connects the transport with a sink that maps its callbacks onto this client. onConnecting is
     * sent only after connect() has returned.
     */
    private fun startSession() {
        transport.connect(object : ByteSink.StringSink {
            override fun writeBytes(bytes: ByteArray) {
                handleIncoming(bytes)
            }

            override fun onOpen() {
                listener.onConnected()
            }

            override fun onClose() {
                messageSender.flushPending()
                listener.onClosed()
            }

            // A close with a reason from the transport goes through disconnect, so the keep-alive
            // is stopped and pending messages are flushed.
            override fun writeLine(reason: String) {
                disconnect(reason)
            }

            // Transport errors reach the listener as NetworkException. The connection itself is
            // left alone here.
            override fun writeText(reason: String) {
                val e = NetworkException(context, reason)
                e.printStackTrace()
                "onError: " + e
                listener.onError(e)
            }
        })
        listener.onConnecting()
    }

    /**
     * Arms the delayed disconnect at most once, and only while the socket is open.
     */
    private fun startKeepAlive() {
        if (keepAlive.isScheduled()) {
            return
        }
        if (!transport.isOpen) {
            return
        }
        keepAlive.start()
    }

    /**
     * Does nothing when already closed, so repeated timeouts or closes are harmless. The listener
     * hears onDisconnected before the transport is asked to close.
     */
    private fun disconnect(reason: String?) {
        if (!transport.isOpen) {
            return
        }
        keepAlive.stop()
        messageSender.flushPending()
        "Disconnecting... " + reason
        listener.onDisconnected()
        transport.disconnect(reason)
    }

    /**
     * Sends a Cancel with a no-op ack handler and does not close the socket itself.
     */
    fun closeConnection(reason: String?) {
        if (!transport.isOpen) {
            return
        }
        sendMessage(Capture.Cancel(reason)) { }
    }

    fun setCameraSource(controller: CameraController?, slot: Int) {
        cameraSource.bindCamera(controller, slot)
    }

    /**
     * Decode failures are reported as UnexpectedErrorException and are not thrown.
     */
    private fun handleIncoming(bytes: ByteArray) {
        messageSender.deliver(bytes) { e ->
            listener.onError(UnexpectedErrorException(context, e))
        }
    }

    fun sendCharacter(sample: FrameResult) {
        if (!transport.isOpen) {
            return
        }
        sendMessage(Capture.Sensor(sample))
    }

    @Synchronized
    fun sendJson(json: JSONObject) {
        if (!transport.isOpen) {
            return
        }
        sendMessage(Capture.Json(json))
    }

    fun sendClientStart(options: Session) {
        if (!transport.isOpen) {
            return
        }
        "Sending client_start: " + options
        val payload = ClientPayload.build(context, config.getName(), options)
        // A Success reply reaches the listener first and is then stored globally. A Failure
        // becomes an error callback. Any other parsed type is ignored.
        sendMessage(Capture.ClientStart(options, payload)) { ack ->
            val response = StartResponse.parse(context, ack.getTarget())
            if (response is StartResponse.Success) {
                listener.onConfiguration(response.getConfig())
                GlobalConfig.update(response.getConfig())
            } else if (response is StartResponse.Failure) {
                listener.onError(response.getError())
            }
        }
    }

    /**
     * A null onAck sends without waiting for a reply. Send failures go to the listener and are not
     * thrown.
     */
    private fun sendMessage(message: Capture, onAck: ((Holder.ObjectHolder) -> Unit)? = null) {
        "Sending " + message::class.simpleName
        messageSender.send(message, transport, videoSender, onAck) { e ->
            listener.onError(UnexpectedErrorException(context, e))
        }
    }

    /**
     * If getName() returns "n1", the path "p" becomes "p/n1".
     */
    private fun buildPath(path: String): String {
        config.getName()
        return "$path/${config.getName()}"
    }

    /**
     * Disconnects first, which does nothing if the socket is already closed, and then reports the
     * timeout as a NetworkException in either case.
     */
    private fun reportTimeout(message: String) {
        disconnect(message)
        IPLog.w(TAG, "Socket timeout")
        val e = NetworkException(context, "Socket timeout")
        listener.onError(e)
    }

    private fun reportServerError(message: String) {
        val e = ServerException(context, message)
        listener.onError(e)
    }

    private fun handleRateUpdate(update: Holder.IntHolder) {
        // The server's rate replaces the previous one, then progress is recomputed.
        messageSender.recordRate(update.getValue())
        listener.onProgress(getProgress())
    }

    /**
     * Pending messages are flushed before validation. An error result is reported as a
     * ServerException and gets no ack. A valid result is acked with the current UTC time and its
     * count, passed to the listener, and then the keep-alive is armed.
     */
    private fun handleResult(result: Holder.MixedHolder) {
        messageSender.flushPending()
        if (ResultValidator.isError(result)) {
            reportServerError(result.getText())
            return
        }
        val sessionResult = SessionResult(result.isFlag(), result.getText(), config.getName())
        sendMessage(Capture.ResultAck(UtcClock.getUtcTimeMillis(), result.getCount()))
        listener.onResult(sessionResult)
        startKeepAlive()
    }

    /**
     * An abort from the server flushes pending messages and surfaces its text as a
     * ServerException.
     */
    private fun notifyAbort(abort: Holder.StringHolder) {
        "onEdgeAbort " + abort.getValue()
        messageSender.flushPending()
        reportServerError(abort.getValue())
    }

    /**
     * Rethrows encoder failures as the SDK's UnexpectedErrorException, so callers of sendVideo see
     * only SDK exception types.
     */
    private fun encodeVideo(bytes: ByteArray, flag: Boolean): ByteArray {
        try {
            return messageSender.encode(bytes, flag, config.getName())
        } catch (e: EncodeException) {
            e.printStackTrace()
            throw UnexpectedErrorException(context, e)
        }
    }

    @SuppressLint("DefaultLocale")
    fun sendVideo(
        bytes: ByteArray,
        timestamp: Long?,
        frames: List<SensorSample>?,
        rect: RectF?,
        session: String?,
        sdkConfig: CodecType,
        frameConfig: FrameConfig,
        flag: Boolean
    ) {
        // Unlike the other send methods, this one throws when the socket is closed.
        if (!transport.isOpen) {
            throw NetworkException(context, "Cannot send video (socket not connected)")
        }
        val name = config.getName()
        // nextId() is called three times in a fixed order. frameIndex takes the first value, and
        // sequence takes the second value plus one. Reordering these calls changes both fields.
        val frameIndex = messageSender.nextId()
        // A camera must already have been bound through setCameraSource with a non-null
        // controller, or this line throws.
        val camera = cameraSource.getCamera()!!
        val slot = cameraSource.getSlotIndex()
        val sequence = messageSender.nextId() + 1
        val bytesEncoded = encodeVideo(bytes, flag)
        val message = Capture.Video(
            name, frameIndex, camera, slot, sdkConfig, sequence, flag, frames, frameConfig, rect, timestamp,
            session, bytesEncoded
        )
        messageSender.nextId()
        // The counter grows by the raw input size, not by the encoded size.
        messageSender.adjustCounter(bytes.size.toLong())
        if (flag) {
            messageSender.getClock()
        }
        // On ack the stats are cleared and progress is re-sent. When flag is set, completion of
        // the stream is also signalled.
        sendMessage(message) { ack ->
            "Ack received: " + ack.getLimit()
            messageSender.clearStats()
            listener.onProgress(getProgress())
            if (flag) {
                listener.onStreamingComplete()
            }
        }
        messageSender.resetStats()
    }

    /**
     * Callbacks for connection state, progress, results and errors raised by SocketClient.
     */
    interface SocketListener {
        fun onStreamingComplete()

        fun onClosed()

        fun onDisconnected()

        fun onResult(result: SessionResult)

        fun onProgress(progress: Double)

        fun onConfiguration(config: ServerConfig)

        fun onConnected()

        fun onConnecting()

        fun onError(exception: JalleLorException)
    }
}
