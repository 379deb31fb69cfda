/*
 * Fetches per-session metadata from a connector over HTTP (the device NFC location as integer
 * text, and ICAO or eDL document information as raw bytes) and posts analytics log events. Each
 * fetch first looks in a HashMap kept in the session's internal state under a per-kind name. It
 * makes no network call once the session is no longer uncommitted. Otherwise it builds the request
 * through createRequest, wraps the JSON body with the certificate when one is set, and subscribes
 * to the send result. The response and error handlers record the round-trip duration and a timeout
 * flag on an APICall that is created lazily under the session's API metadata, then fill the cache
 * and call the success or error callback.
 */
package app.document

import android.util.Log
import callback.ErrorCallback
import callback.SuccessCallback
import app.http.LogMessageBody
import app.http.JsonObjectContent
import app.http.StreamableBody
import app.request.DeviceLocationRequest
import app.request.EdlDocumentRequest
import app.request.IcaoDocumentRequest
import app.response.ConnectorResponse
import app.response.RawResponsePart
import app.response.TextResponse
import connector.ConnectorConfiguration
import connector.ReadIDSessionVariant
import http.HttpRequest
import http.HttpStatusException
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata
import java.io.IOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.security.cert.Certificate

/**
 * Retrieves device location and document metadata for a session and posts analytics events.
 *
 * Every request carries the given JWT in the session authorization header.
 */
open class SessionService(private val connectorConfiguration: ConnectorConfiguration, private val certificate: Certificate? = null) {

    /**
     * Posts an analytics log message; failures are only logged.
     */
    fun postAnalyticsLog(jwtToken: String, logMessage: LogMessage) {
        // Anything thrown while building or sending is caught and logged, so the caller gets no
        // callback and no exception either way.
        try {
            val httpRequest = createRequest("analytics/events", LogMessageBody(logMessage), "application/json")
            httpRequest.addHeader(JwtHeaderName, httpRequest.bearerToken(jwtToken))
            httpRequest.send()
        } catch (e: Exception) {
            Log.e("SessionService", "Unable to post analytics log message", e)
        }
    }

    @Throws(IOException::class)
    protected open fun createRequest(
        path: String,
        body: StreamableBody?,
        responseContentType: String
    ): HttpRequest {
        val url = try {
            URL(connectorConfiguration.baseUrl, path)
        } catch (e: MalformedURLException) {
            // we should not be able to reach this point with a bad base URL
            Log.e("SessionService", "We should not be able to reach this point with a bad base URL", e)
            // On failure the request goes to the base URL itself, with no path appended.
            connectorConfiguration.baseUrl
        }
        // The expected response content type is passed as a one-element array.
        return HttpRequest(url, connectorConfiguration, body, arrayOf(responseContentType))
    }

    /**
     * Requests the NFC location for the device. The result is cached per request;
     * a 404 response yields null.
     */
    fun getDeviceLocation(
        readIDSession: ClientServerSession,
        jwtToken: String,
        request: DeviceLocationRequest,
        successHandler: SuccessCallback,
        errorHandler: ErrorCallback
    ) {
        // The check uses containsKey rather than a null test because a 404 caches null as a valid
        // answer; a cached null is therefore returned without a new request.
        if (isCached(readIDSession, DeviceLocationCache, request)) {
            successHandler.onSuccess(getCached(readIDSession, DeviceLocationCache, request))
        } else if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
        } else {
            try {
                val jsonObjectContent = JsonObjectContent(request)
                val certificate = this.certificate
                // The encrypted body is used only when a certificate is set and encryptBody
                // returns non-null; otherwise the plain JSON content is sent.
                val body: StreamableBody = if (certificate != null) BaseFragment.encryptBody(jsonObjectContent, certificate) ?: jsonObjectContent else jsonObjectContent
                requestDeviceLocation(body, jwtToken, readIDSession, successHandler, errorHandler, request)
            } catch (e: Exception) {
                errorHandler.onError(e)
            }
        }
    }

    /**
     * Requests ICAO document metadata as raw bytes. The result is cached per request.
     */
    fun getIcaoDocument(
        readIDSession: ClientServerSession,
        jwtToken: String,
        request: IcaoDocumentRequest,
        successHandler: SuccessCallback,
        errorHandler: ErrorCallback
    ) {
        // Unlike device location, this treats only a non-null cached value as a hit, so the entry
        // is looked up by value and not by key presence.
        val decodedMetadata = getCached(readIDSession, ICAODocumentCache, request) as ByteArray?
        if (decodedMetadata != null) {
            successHandler.onSuccess(decodedMetadata)
        } else if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
        } else {
            try {
                val jsonObjectContent = JsonObjectContent(request)
                val certificate = this.certificate
                val body: StreamableBody = if (certificate != null) BaseFragment.encryptBody(jsonObjectContent, certificate) ?: jsonObjectContent else jsonObjectContent
                val httpRequest = createRequest("metadata/document/icao/information", body, "application/octet-stream")
                // Timeouts are set here and in the eDL fetch but not for device location; a
                // resulting SocketTimeoutException marks documentInfo.timeout in the error
                // handler.
                httpRequest.setTimeouts(500, 1500)
                httpRequest.addHeader(JwtHeaderName, httpRequest.bearerToken(jwtToken))
                // The start time is taken just before send, so the recorded duration covers the
                // round trip up to the response handler.
                val start = System.currentTimeMillis()
                httpRequest.send()
                    .subscribe(
                        { response -> onIcaoDocumentResponse(readIDSession, start, request, successHandler, errorHandler, response) },
                        { throwable -> onIcaoDocumentError(readIDSession, errorHandler, throwable) }
                    )
            } catch (e: Exception) {
                errorHandler.onError(e)
            }
        }
    }

    /**
     * Mirrors getIcaoDocument with its own cache and path, but both record into the same
     * getDocumentInfo APICall, so whichever responds last overwrites the duration and timeout
     * flag.
     */
    fun getEdlDocument(
        readIDSession: ClientServerSession,
        jwtToken: String,
        request: EdlDocumentRequest,
        successHandler: SuccessCallback,
        errorHandler: ErrorCallback
    ) {
        val decodedMetadata = getCached(readIDSession, EDLDocumentCache, request) as ByteArray?
        if (decodedMetadata != null) {
            successHandler.onSuccess(decodedMetadata)
        } else if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
        } else {
            try {
                val jsonObjectContent = JsonObjectContent(request)
                val certificate = this.certificate
                val body: StreamableBody = if (certificate != null) BaseFragment.encryptBody(jsonObjectContent, certificate) ?: jsonObjectContent else jsonObjectContent
                val httpRequest = createRequest("metadata/document/edl/information", body, "application/octet-stream")
                httpRequest.setTimeouts(500, 1500)
                httpRequest.addHeader(JwtHeaderName, httpRequest.bearerToken(jwtToken))
                val start = System.currentTimeMillis()
                httpRequest.send()
                    .subscribe(
                        { response -> onEdlDocumentResponse(readIDSession, start, request, successHandler, errorHandler, response) },
                        { throwable -> onEdlDocumentError(readIDSession, errorHandler, throwable) }
                    )
            } catch (e: Exception) {
                errorHandler.onError(e)
            }
        }
    }

    /**
     * Commited sessions will not perform any more network calls
     */
    private fun isCommitted(readIDSession: ClientServerSession): Boolean {
        // Any state other than UNCOMMITTED counts as committed.
        return readIDSession.commitStatus != ReadIDSessionVariant.State.UNCOMMITTED
    }


    /**
     * The API, Metadata and APICall objects are built on demand along this chain, so the handlers
     * can write timings without null checks on a fresh session.
     */
    private fun getOrCreateApi(readIDSession: ClientServerSession): API {
        if (readIDSession.api == null) {
            readIDSession.api = API()
        }
        return readIDSession.api
    }

    private fun getOrCreateMetadata(readIDSession: ClientServerSession): Metadata {
        val api = getOrCreateApi(readIDSession)
        if (api.metadata == null) {
            api.metadata = Metadata()
        }
        return api.metadata
    }

    private fun getOrCreateDocumentInfo(readIDSession: ClientServerSession): APICall {
        val metadata = getOrCreateMetadata(readIDSession)
        if (metadata.getDocumentInfo == null) {
            metadata.getDocumentInfo = APICall()
        }
        return metadata.getDocumentInfo
    }

    private fun onIcaoDocumentResponse(readIDSession: ClientServerSession, start: Long, request: IcaoDocumentRequest, successHandler: SuccessCallback, errorHandler: ErrorCallback, response: ConnectorResponse) {
        val documentInfo = getOrCreateDocumentInfo(readIDSession)
        // Duration is in milliseconds; for example, a start of 1000 and a response at 1340 record
        // 340. Setting timeout to false clears a flag left by an earlier timed-out call.
        documentInfo.duration = System.currentTimeMillis() - start
        documentInfo.timeout = false
        // Only a RawResponsePart is accepted. Any other response is reported as an error and not
        // cached, so the next call goes back to the network.
        if (response is RawResponsePart) {
            val bytes = response.bytes
            putCached(readIDSession, ICAODocumentCache, request, bytes)
            successHandler.onSuccess(bytes)
        } else {
            errorHandler.onError(IllegalStateException("Response is not a byte array"))
        }
    }

    private fun onIcaoDocumentError(readIDSession: ClientServerSession, errorHandler: ErrorCallback, throwable: Throwable) {
        // On error the duration is left unchanged and nothing is cached, so a retry sends a new
        // request.
        if (throwable is SocketTimeoutException) {
            getOrCreateDocumentInfo(readIDSession).timeout = true
        }
        errorHandler.onError(throwable)
    }

    /**
     * Same flow as the ICAO handler, but it writes to the eDL cache.
     */
    private fun onEdlDocumentResponse(readIDSession: ClientServerSession, start: Long, request: EdlDocumentRequest, successHandler: SuccessCallback, errorHandler: ErrorCallback, response: ConnectorResponse) {
        val documentInfo = getOrCreateDocumentInfo(readIDSession)
        documentInfo.duration = System.currentTimeMillis() - start
        documentInfo.timeout = false
        if (response is RawResponsePart) {
            val bytes = response.bytes
            putCached(readIDSession, EDLDocumentCache, request, bytes)
            successHandler.onSuccess(bytes)
        } else {
            errorHandler.onError(IllegalStateException("Response is not a byte array"))
        }
    }

    private fun onEdlDocumentError(readIDSession: ClientServerSession, errorHandler: ErrorCallback, throwable: Throwable) {
        if (throwable is SocketTimeoutException) {
            getOrCreateDocumentInfo(readIDSession).timeout = true
        }
        errorHandler.onError(throwable)
    }

    /**
     * Device location timings go to a separate APICall from the one used for document information.
     */
    private fun getOrCreateDeviceInfo(readIDSession: ClientServerSession): APICall {
        val metadata = getOrCreateMetadata(readIDSession)
        if (metadata.getDeviceInfo == null) {
            metadata.getDeviceInfo = APICall()
        }
        return metadata.getDeviceInfo
    }

    @Throws(IOException::class)
    private fun requestDeviceLocation( body: StreamableBody, jwtToken: String, readIDSession: ClientServerSession,
                                       successHandler:SuccessCallback, errorHandler:ErrorCallback, request:DeviceLocationRequest) {
        // text/plain matches the handler, which expects a TextResponse holding an integer.
        val httpRequest = createRequest("metadata/device/nfclocation", body, "text/plain");
        httpRequest.addHeader(JwtHeaderName, httpRequest.bearerToken(jwtToken))
        val start = System.currentTimeMillis()
        // Unlike the document fetches, no timeouts are set before sending.
        httpRequest.send().subscribe(
            {
                response-> onDeviceLocationResponse(readIDSession, start, request, successHandler, errorHandler, response)
            },
            { throwable -> onDeviceLocationError(readIDSession, request, successHandler, errorHandler, throwable) })
    }

    private fun onDeviceLocationResponse(
        readIDSession: ClientServerSession,
        start: Long,
        request: DeviceLocationRequest,
        successHandler: SuccessCallback,
        errorHandler: ErrorCallback,
        response: ConnectorResponse
    ) {
        val deviceInfo = getOrCreateDeviceInfo(readIDSession)
        deviceInfo.duration = System.currentTimeMillis() - start
        deviceInfo.timeout = false
        if (response is TextResponse) {
            val text = response.text
            try {
                // For example, "3" is cached and delivered as 3, while "3.5" or empty text throws
                // NumberFormatException and becomes an error that is not cached.
                val location = Integer.parseInt(text)
                putCached(readIDSession, DeviceLocationCache, request, location)
                successHandler.onSuccess(location)
            } catch (e: NumberFormatException) {
                errorHandler.onError(IllegalStateException("Unexpected response: expected integer text"))
            }
        } else {
            errorHandler.onError(IllegalStateException("Unexpected response: expected text"))
        }
    }

    private fun onDeviceLocationError( readIDSession: ClientServerSession, request: DeviceLocationRequest,
                                       successHandler: SuccessCallback, errorHandler: ErrorCallback, throwable: Throwable) {
        // The timeout flag is set before the status check, so a timeout still reaches errorHandler
        // below.
        if (throwable is SocketTimeoutException) {
            getOrCreateDeviceInfo(readIDSession).timeout = true
        }
        // Because isCached tests key presence, this null entry makes every later call for an equal
        // request succeed with null and no request is sent.
        if (throwable is HttpStatusException && throwable.statusCode == 404) {
            // a 404 is cached and reported as a null result
            putCached(readIDSession, DeviceLocationCache, request, null)
            successHandler.onSuccess(null)
        } else {
            errorHandler.onError(throwable)
        }
    }

    /**
     * Entries are keyed by the request object, so two requests share an entry only if their equals
     * and hashCode treat them as equal.
     */
    private fun isCached(session: ReadIDSession, cacheName:String, key:Any,):Boolean {
        val map = getCacheMap(session, cacheName)
        return map.containsKey(key)
    }

    private fun getCached(session: ReadIDSession, cacheName:String, key:Any):Any? {
        val map = getCacheMap(session, cacheName)
        return map[key]
    }

    private fun putCached(session: ReadIDSession, cacheName:String, key:Any, value: Any?) {
        val map = getCacheMap(session, cacheName)
        map[key] = value
    }

    private fun getCacheMap(session: ReadIDSession, cacheName: String): HashMap<Any, Any?> {
        // Each cache name maps to its own HashMap inside the session's internal state. A missing
        // value, or one that is not a HashMap, is replaced with a new empty map, which is stored
        // before it is returned so later calls share it.
        val status = ReadIDSessionInternalStateProxy.getInternalState(session, cacheName)
        if (status is HashMap<*, *>) {
            return status as HashMap<Any, Any?>
        } else {
            val map = HashMap<Any, Any?>()
            ReadIDSessionInternalStateProxy.setInternalState(session, cacheName, map)
            return map
        }
    }

    companion object {
        /**
         * Every request carries its bearer token under this header. The three cache names also
         * serve as the internal-state keys read by getCacheMap.
         */
        private const val JwtHeaderName = "X-Galtatia-Session-Authorization"
        private const val DeviceLocationCache = "DeviceLocationCache"
        private const val EDLDocumentCache = "EDLDocumentCache"
        private const val ICAODocumentCache = "ICAODocumentCache"
    }
}
