/*
 * Wraps one OkHttp WebSocket opened from a fixed request; connect must run before send or close,
 * because the socket field is set only there and reading it earlier throws.
 */
package com.jallelor.sdk.websocket

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString

internal class WebSocketClient(private val client: OkHttpClient, private val request: Request) {
    private lateinit var webSocket: WebSocket

    fun connect(listener: WebSocketListener) {
        webSocket = client.newWebSocket(request, listener)
    }

    fun send(data: ByteArray) {
        webSocket.send(data.toByteString())
    }

    fun close(reason: String?) {
        // 1000 is the normal closure code.
        val b = webSocket.close(1000, reason)
        // Shuts down the executor of the client's dispatcher, so this OkHttpClient accepts no
        // further asynchronous calls afterwards.
        client.dispatcher.executorService.shutdown()
        // The status text is built but not used.
        "Stopped websocket client gracefull: $b"
    }

    companion object
}
