package com.jallelor.sdk.json

import android.content.Context
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.websocket.WebSocketClient
import com.jallelor.sdk.pinning.PinnerFactory
import java.util.concurrent.TimeUnit
import okhttp3.v_2
import okhttp3.x_2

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
            .d(api.timeoutSeconds(), TimeUnit.SECONDS)
            .b()

        val urlRequest = buildUrlRequest(url)
        return WebSocketClient(httpClient, urlRequest)
    }

    /** Pins certificates only when the endpoint lists certificate ids. */
    private fun buildRequest(url: String, api: CameraSession.Endpoint2): v_2.a_2 {
        // Duplicate certificate ids collapse into one set entry, so each id is pinned once.
        val ids = api.certificates()
            .map { it.id() }
            .toSet()
        // With no certificate ids, a plain builder is returned and no pinner is attached to the
        // client.
        return if (ids.isNotEmpty()) {
            createRequestBuilder(url, ids)
        } else v_2.a_2()
    }

    private fun createRequestBuilder(url: String, set: Set<String>) =
        v_2.a_2()
            .run {
                // Pins are keyed by the host taken from the url, not by the full url.
                val host: String = HostParser.extractHost(url)
                c(PinnerFactory.buildCertificatePinner(PinnerFactory.CertificatePin(host, set)))
            }

    private fun buildUrlRequest(url: String) = x_2.a_2()
        .h(url)
        .b()
}
