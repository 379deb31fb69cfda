package com.jallelor.sdk.json

import android.content.Context
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.websocket.WebSocketClient
import com.jallelor.sdk.pinning.PinnerFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

internal object RequestFactory {

    /**
     * Builds a client for the given url. Certificates are pinned when the endpoint lists any.
     *
     * @param url url to connect to
     * @param context caller's context, not used
     * @param api endpoint settings supplying the timeout and the pinned certificate ids
     * @return [WebSocketClient] built from the http client and the request for [url]
     */
    fun fetch(url: String, context: Context, api: CameraSession.Endpoint2): WebSocketClient {
        val request = buildRequest(url, api)

        // The endpoint timeout is always read as seconds.
        val httpClient = request
            .connectTimeout(api.timeoutSeconds, TimeUnit.SECONDS)
            .build()

        val urlRequest = buildUrlRequest(url)
        return WebSocketClient(httpClient, urlRequest)
    }

    /** Pins certificates only when the endpoint lists certificate ids. */
    private fun buildRequest(url: String, api: CameraSession.Endpoint2): OkHttpClient.Builder {
        // Duplicate certificate ids collapse into one set entry, so each id is pinned once.
        val ids = api.certificates
            .map { it.id }
            .toSet()
        // With no certificate ids, a plain builder is returned and no pinner is attached to the
        // client.
        return if (ids.isNotEmpty()) {
            createRequestBuilder(url, ids)
        } else OkHttpClient.Builder()
    }

    private fun createRequestBuilder(url: String, set: Set<String>) =
        OkHttpClient.Builder()
            .run {
                // Pins are keyed by the host taken from the url, not by the full url.
                val host: String = HostParser.extractHost(url)
                certificatePinner(PinnerFactory.buildCertificatePinner(PinnerFactory.CertificatePin(host, set)))
            }

    private fun buildUrlRequest(url: String) = Request.Builder()
        .url(url)
        .build()
}
