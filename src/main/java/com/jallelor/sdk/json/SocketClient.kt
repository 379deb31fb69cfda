package com.jallelor.sdk.json

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import com.jallelor.sdk.GlobalConfig
import com.jallelor.sdk.cameray.CameraController
import com.jallelor.sdk.nativeio.ByteSink
import com.jallelor.sdk.flow.SensorSample
import com.jallelor.sdk.messaging.CameraSlot
import com.jallelor.sdk.messaging.DelayedAction
import com.jallelor.sdk.messaging.MessageDispatcher
import com.jallelor.sdk.connection.ResultValidator
import com.jallelor.sdk.connection.Timing
import com.jallelor.sdk.messaging.TokenHolder
import com.jallelor.sdk.core.FrameConfig
import com.jallelor.sdk.core.IntegrityCheck
import com.jallelor.sdk.core.ReflectionCache
import com.jallelor.sdk.core.SessionResult
import com.jallelor.sdk.core.StartOptions
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.core.exception.NetworkException
import com.jallelor.sdk.core.exception.ServerException
import com.jallelor.sdk.core.exception.UnexpectedErrorException
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.flow.FrameInfo
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.frames.MessageSender
import com.jallelor.sdk.model.ServerConfig
import com.jallelor.sdk.nativeio.WebSocketTransport
import com.jallelor.sdk.nativeio.socket.TransportListener
import com.jallelor.sdk.options.SdkConfig
import com.jallelor.sdk.protocol.IncomingMessage
import com.jallelor.sdk.protocol.OutgoingMessage
import com.jallelor.sdk.protocol.StartResponse
import com.jallelor.sdk.serial.MessageDecoder
import com.jallelor.sdk.serial.MessageEncoder
import java.lang.reflect.Method
import org.json.JSONObject

class SocketClient(
    private val context: Context,
    token: String,
    name: String,
    config: CameraSession.Endpoint2,
    videoSender: ByteSink,
    listener: SocketListener
) {

    companion object {
        private val TAG = "\uD83D\uDD0C " + SocketClient::class.java.simpleName
    }

    private val videoSender: ByteSink
    private val listener: SocketListener
    private val config: TokenHolder
    private val transport: WebSocketTransport
    private val cameraSource: CameraSlot
    private val messageSender: MessageSender
    private val keepAlive: DelayedAction

    init {
        this.videoSender = videoSender
        this.listener = listener
        this.config = TokenHolder(name, config)
        // buildPath reads this.config, so config must be assigned on the line above first.
        transport = WebSocketTransport(buildPath(token), context, config)
        cameraSource = CameraSlot()
        // Each handler casts to the class it is registered under in this map.
        messageSender = MessageSender(
            config,
            { reason: String -> reportTimeout(reason) },
            MessageEncoder(context),
            MessageDecoder(),
            MessageDispatcher(
                mapOf(
                    IncomingMessage.Result::class to { message: IncomingMessage ->
                        handleResult(message as IncomingMessage.Result)
                    },
                    IncomingMessage.Abort::class to { message: IncomingMessage ->
                        notifyAbort(message as IncomingMessage.Abort)
                    },
                    IncomingMessage.RateUpdate::class to { message: IncomingMessage ->
                        handleRateUpdate(message as IncomingMessage.RateUpdate)
                    }
                )
            )
        )
        // A null reason is passed when the keep-alive delay elapses.
        keepAlive = DelayedAction {
            disconnect(null)
        }
    }

    fun getProgress(): Double {
        val ratio = messageSender.getLoadRatio()
        // Remaining share weighted by the average: ratio 0.4, average 0.5 gives 0.4 + 0.6 * 0.5 =
        // 0.7. With both inputs in 0..1 the result stays in 0..1.
        return ratio + (1.0 - ratio) * messageSender.getAverage()
    }

    fun setQuality(quality: Int) {
        messageSender.recordCount(quality)
    }

    fun start() {
        startSession()
    }

    private fun startSession() {
        transport.connect(object : TransportListener {
            override fun onMessage(bytes: ByteArray) {
                handleIncoming(bytes)
            }

            override fun onOpen() {
                listener.onConnected()
            }

            override fun onClosed() {
                // Pending messages are flushed before the listener hears of the close.
                messageSender.flushPending()
                listener.onClosed()
            }

            override fun onCloseRequested(reason: String) {
                disconnect(reason)
            }

            override fun onFailure(reason: String) {
                val e = NetworkException(context, reason)
                e.printStackTrace()
                "onError: " + e
                listener.onError(e)
            }
        })
        listener.onConnecting()
    }

    private fun startKeepAlive() {
        // Already scheduled or transport closed: no second timer is started.
        if (keepAlive.isScheduled()) {
            return
        }
        if (!transport.isOpen()) {
            return
        }
        keepAlive.start()
    }

    private fun disconnect(reason: String?) {
        // Repeated calls after the transport closes do nothing.
        if (!transport.isOpen()) {
            return
        }
        // Stopping the timer first keeps it from triggering another disconnect.
        keepAlive.stop()
        messageSender.flushPending()
        "Disconnecting... " + reason
        listener.onDisconnected()
        transport.disconnect(reason)
    }

    fun closeConnection(reason: String?) {
        if (!transport.isOpen()) {
            return
        }
        // Sends a Cancel and ignores its ack; the transport is not closed here.
        sendMessage(OutgoingMessage.Cancel(reason)) { }
    }

    fun setCameraSource(controller: CameraController?, slot: Int) {
        cameraSource.bindCamera(controller, slot)
    }

    private fun handleIncoming(bytes: ByteArray) {
        // Decode or dispatch failures reach the listener instead of propagating.
        messageSender.receive(bytes) { e ->
            listener.onError(UnexpectedErrorException(context, e))
        }
    }

    fun sendCharacter(sample: SensorSample) {
        if (!transport.isOpen()) {
            return
        }
        sendMessage(OutgoingMessage.Sensor(sample))
    }

    @Synchronized
    fun sendJson(json: JSONObject) {
        if (!transport.isOpen()) {
            return
        }
        sendMessage(OutgoingMessage.Json(json))
    }

    fun sendClientStart(options: StartOptions) {
        if (!transport.isOpen()) {
            return
        }
        "Sending client_start: " + options
        // Runtime integrity check, resolved by reflection and cached
        try {
            // The looked-up Method is cached in ReflectionCache.methods under a fixed key, so the
            // class load and getMethod run only while that entry is empty; the call sites share
            // the key.
            val methods = ReflectionCache.methods
            var check = methods[1186997918]
            if (check == null) {
                check = (ReflectionCache.loadClass(
                    ((ViewConfiguration.getEdgeSlop() shr 16) + 47569).toChar(),
                    AndroidCharacter.getMirror('0').code - 18,
                    TextUtils.getCapsMode("", 0, 0) + 154
                ) as Class<*>).getMethod("int", IntegrityCheck::class.java)
                methods[1186997918] = check
            }
            (check as Method).invoke(null, IntegrityCheck.AND7)
        } catch (e: Throwable) {
            // Method.invoke wraps a thrown exception in InvocationTargetException, so rethrowing
            // its cause hands callers the original exception; with no cause the caught one is
            // rethrown.
            throw e.cause ?: e
        }
        // Reached only after the integrity check returned without throwing.
        val payload = ClientPayload.build(context, config.getName(), options.getClientInfo())
        sendMessage(OutgoingMessage.ClientStart(options, payload)) { ack ->
            val response = StartResponse.parse(context, ack.getData())
            // Success updates the listener before GlobalConfig; a response that is neither Success
            // nor Failure is ignored.
            if (response is StartResponse.Success) {
                listener.onConfiguration(response.getConfig())
                GlobalConfig.update(response.getConfig())
            } else if (response is StartResponse.Failure) {
                listener.onError(response.getError())
            }
        }
    }

    private fun sendMessage(message: OutgoingMessage, onAck: ((IncomingMessage.Ack) -> Unit)? = null) {
        // Runtime integrity check, resolved by reflection and cached
        try {
            // Every outgoing message passes this check first, including cancels and result acks.
            val methods = ReflectionCache.methods
            var check = methods[1186997918]
            if (check == null) {
                val key = (AndroidCharacter.getMirror('0').code + 47521).toChar()
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                check = (ReflectionCache.loadClass(
                    key,
                    30 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 154
                ) as Class<*>).getMethod("int", IntegrityCheck::class.java)
                methods[1186997918] = check
            }
            (check as Method).invoke(null, IntegrityCheck.AND8)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        "Sending " + message::class.simpleName
        // Send failures go to the listener as UnexpectedErrorException instead of being thrown to
        // the caller.
        messageSender.send(message, transport, videoSender, onAck) { e ->
            listener.onError(UnexpectedErrorException(context, e))
        }
    }

    private fun buildPath(path: String): String {
        config.getName()
        // Token and name joined by a slash, e.g. "abc" and "x" give "abc/x".
        return "$path/${config.getName()}"
    }

    private fun reportTimeout(message: String) {
        // The socket is closed before the error is reported.
        disconnect(message)
        IPLog.w(TAG, "Socket timeout")
        val e = NetworkException(context, "Socket timeout")
        listener.onError(e)
    }

    private fun reportServerError(message: String) {
        val e = ServerException(context, message)
        listener.onError(e)
    }

    private fun handleRateUpdate(update: IncomingMessage.RateUpdate) {
        // The rate window is reset before the new target rate applies, then progress is
        // recomputed.
        messageSender.resetRateWindow()
        messageSender.setTargetRate(update.getRate())
        listener.onProgress(getProgress())
    }

    private fun handleResult(result: IncomingMessage.Result) {
        // Pending messages are flushed whether or not the result is an error.
        messageSender.flushPending()
        if (ResultValidator.isError(result)) {
            // An error result gets no ack, no onResult and no keep-alive.
            reportServerError(result.getReason())
            return
        }
        val sessionResult = SessionResult(result.getToken(), result.getReason(), config.getName())
        // The ack is sent before the listener sees the result; the keep-alive then closes the
        // socket after its delay.
        sendMessage(OutgoingMessage.ResultAck(Timing.now(), result.getRequestId()))
        listener.onResult(sessionResult)
        startKeepAlive()
    }

    private fun notifyAbort(abort: IncomingMessage.Abort) {
        "onEdgeAbort " + abort.getReason()
        messageSender.flushPending()
        reportServerError(abort.getReason())
    }

    private fun encodeVideo(bytes: ByteArray, flag: Boolean): ByteArray {
        try {
            return messageSender.encode(bytes, flag, config.getName())
        } catch (e: EncodeException) {
            e.printStackTrace()
            // Encoding failures reach the caller as UnexpectedErrorException.
            throw UnexpectedErrorException(context, e)
        }
    }

    @SuppressLint("DefaultLocale")
    fun sendVideo(
        bytes: ByteArray,
        timestamp: Long?,
        frames: List<FrameInfo>?,
        rect: RectF?,
        session: String?,
        sdkConfig: SdkConfig,
        frameConfig: FrameConfig,
        flag: Boolean
    ) {
        // Unlike the other senders, which return silently when closed, this throws so the caller
        // sees the dropped frame.
        if (!transport.isOpen()) {
            throw NetworkException(context, "Cannot send video (socket not connected)")
        }
        val name = config.getName()
        val frameIndex = messageSender.getFrameIndex()
        // Throws if setCameraSource has not bound a non-null controller first.
        val camera = cameraSource.getCamera()!!
        val slot = cameraSource.getSlot()
        // One-based: after 4 frames have been sent, this frame is 5.
        val sequence = messageSender.getFramesSent() + 1
        val bytesEncoded = encodeVideo(bytes, flag)
        val message = OutgoingMessage.Video(
            name, frameIndex, camera, slot, sdkConfig, sequence, flag, frames, frameConfig, rect, timestamp,
            session, bytesEncoded
        )
        messageSender.getFramesSent()
        // Counted by raw input size, not the encoded size.
        messageSender.adjustCounter(bytes.size)
        if (flag) {
            messageSender.getTotalBytes()
        }
        // Runtime integrity check, resolved by reflection and cached
        try {
            val methods = ReflectionCache.methods
            var check = methods[1186997918]
            if (check == null) {
                check = (ReflectionCache.loadClass(
                    (TextUtils.indexOf("", "") + 47569).toChar(),
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 30,
                    154 - TextUtils.indexOf("", "", 0, 0)
                ) as Class<*>).getMethod("int", IntegrityCheck::class.java)
                methods[1186997918] = check
            }
            (check as Method).invoke(null, IntegrityCheck.AND6)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // With flag set, streaming is reported complete only once this frame's ack arrives.
        sendMessage(message) { ack ->
            "Ack received: " + ack.getId()
            messageSender.onAckReceived()
            listener.onProgress(getProgress())
            if (flag) {
                listener.onStreamingComplete()
            }
        }
        // The frame counter advances after the send call returns, so the sequence above is
        // computed from the count before this frame.
        messageSender.onFrameSent()
    }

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
