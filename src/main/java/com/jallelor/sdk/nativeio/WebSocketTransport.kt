/*
 * Adapts a WebSocketClient obtained from RequestFactory to ByteSink: outgoing bytes go through
 * write to the session, and socket events are passed on to the StringSink given to connect.
 * Opening sets the volatile open flag through markOpen, while disconnect, close and failure clear
 * it, and isOpen exposes it to callers.
 */
package com.jallelor.sdk.nativeio

import android.content.Context
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.json.RequestFactory
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.websocket.WebSocketClient
import com.jallelor.sdk.utils.CoroutineUtils
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

internal class WebSocketTransport(
    baseUrl: String,
    context: Context,
    endpoint: CameraSession.Endpoint2
) : ByteSink {
    private val session: WebSocketClient = RequestFactory.fetch(baseUrl, context, endpoint)
    /**
     * Becomes true only through markOpen on the socket's open event, and false in disconnect or
     * on the socket's close and failure events.
     */
    @Volatile
    private var open = false
    private var listener: ByteSink.StringSink? = null
    val isOpen: Boolean get() = open

    fun connect(listener: ByteSink.StringSink) {
        this.listener = listener
        session.connect(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                markOpen(this@WebSocketTransport)
                CoroutineUtils.trace(this)
                listener.onOpen()
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                open = false
                CoroutineUtils.trace(this)
                listener.onClose()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                // The close reason reaches the listener as a line before onClosed fires, and open
                // stays true until then.
                listener.writeLine(reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                open = false
                CoroutineUtils.trace(this)
                "Failure: ${t.localizedMessage}"
                // Falls back to an empty string when the throwable has no message, so the listener
                // still receives text.
                val message = if (t.message != null) t.message else ""
                IPLog.e(CoroutineUtils.trace(this), "Error: $message")
                listener.writeText(message!!)
            }

            // Only binary frames are forwarded; text frames fall to WebSocketListener's default
            // handler, which does nothing.
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                listener.writeBytes(bytes.toByteArray())
            }
        })
    }

    fun disconnect(reason: String?) {
        // Cleared at once rather than on onClosed, so isOpen reads false as soon as closing is
        // requested.
        open = false
        session.close(reason)
    }

    override fun write(message: ByteArray) {
        session.send(message)
    }

    companion object {
        // Marks the transport as open once the socket reports it is connected.
        @JvmStatic
        fun markOpen(socket: WebSocketTransport) {
            // The companion can set the private flag because companion objects share their class's
            // private access.
            socket.open = true
        }
    }
}
