/*
 * Creates a ReadIDSession by chaining two connector calls. start requests the client
 * configuration, the JSON reply is parsed into a ClientConfiguration, and then a single challenge
 * is requested and combined with that configuration. Replies arrive through subscribe callbacks,
 * and every success or failure is posted to the main looper, so the completion and error handlers
 * run on the UI thread. A server clock offset is derived from a response header and stored with
 * the parsed challenges. A session is created only when hasValidPin accepts the transport
 * certificate.
 */
package app.document

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.response.ConnectorResponse
import app.response.JsonPart
import callback.ErrorCallback
import connector.CompletionHandler
import connector.ConnectorConfiguration
import http.HttpRequest
import nl.galtatia.mrtd.model.ReadIDSession
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MrtdSessionManager(private val connectorConfiguration: ConnectorConfiguration) {
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread delivers
     * the network response.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Resolves path against the base URL. If the result is malformed, the unchanged base URL is
     * used, so the request targets the base itself.
     */
    private fun createRequest(path: String): HttpRequest {
        var baseUrl: URL = connectorConfiguration.baseUrl
        try {
            baseUrl = URL(baseUrl, path)
        } catch (e: MalformedURLException) {
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", e)
        }
        return HttpRequest(baseUrl, connectorConfiguration)
    }

    /**
     * Returns local time minus server time in milliseconds. For example, a device clock 5000 ms
     * past the header time gives 5000, and a server ahead of the device gives a negative value. A
     * missing, empty or unparsable header yields 0.
     */
    private fun parseServerTimeOffset(headers: Map<String, List<String?>?>): Long {
        // Parse the server date response header
        if (headers.containsKey("X-Galtatia-Date")) {
            val galtatiaDateHeader: List<String?>? =
                headers["X-Galtatia-Date"]
            if (galtatiaDateHeader != null && !galtatiaDateHeader.isEmpty()) {
                // Setup serverTime date in UTC
                val header: String? = galtatiaDateHeader[0]
                val cal: Calendar = Calendar.getInstance()
                // The pattern has no zone or fraction and is read as UTC. DateFormat.parse stops
                // once the pattern is matched, so trailing text after the seconds is ignored.
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                try {
                    val d: Date = requireNotNull(sdf.parse(header))
                    cal.time = d
                    return System.currentTimeMillis() - cal.timeInMillis
                } catch (e: ParseException) {
                    Log.w(
                        TAG, "Could not parse X-Galtatia-Date: " +
                                header
                    )
                }
            } else {
                Log.w(TAG, "Response header X-Galtatia-Date is null or empty!")
            }
        } else {
            Log.w(TAG, "Response header does not contain X-Galtatia-Date!")
        }
        return 0L
    }

    /**
     * Notify that we have completed creating the session
     * @param session The completed session
     */
    private fun notifyCompletion(completionHandler: CompletionHandler, session: ReadIDSession) {
        handler.post { completionHandler.onCompleted(session) }
    }

    /**
     * Notify that we have encountered an error
     * @param e The encountered error
     */
    private fun notifyError(errorHandler: ErrorCallback, e: Throwable) {
        handler.post { errorHandler.onError(e) }
    }


    /**
     * Second step of the chain. The parsed config travels through the callback so createSession
     * can use it once the challenge arrives. An IOException from building or sending is reported
     * through the same error path as asynchronous failures.
     */
    private fun requestChallenge(
        context: Context,
        completionHandler: CompletionHandler,
        errorHandler: ErrorCallback,
        config: ClientConfiguration,
    ) {
        Log.d(TAG, "Requesting challenge...")

        try {
            val request: HttpRequest =
                createRequest(GET_CHALLENGES_REST_PATH)

            // The first lambda handles the reply and the second handles asynchronous failures.
            // Both go to companion helpers that receive this manager explicitly.
            request.send().subscribe(
                { response -> handleChallengeResponse(this, config, errorHandler, context, completionHandler, response) },
                { e -> onChallengeError(this, errorHandler, e)})
        } catch (e: IOException) {
            Log.e(TAG, "requestChallenge error: " + e.message, e)
            notifyError(errorHandler, e)
        }
    }

    /**
     * First step of the chain, called only from start. A successful reply continues into
     * requestChallenge through handleConfigResponse.
     */
    private fun requestConfig(
        context: Context,
        completionHandler: CompletionHandler,
        errorHandler: ErrorCallback,
    ) {

        Log.d(TAG, "Requesting config...")

        try {
            val request: HttpRequest =
                createRequest(GET_CONFIG_REST_PATH)

            request.send().subscribe(
                { response ->
                    handleConfigResponse(this, context, completionHandler, errorHandler, response) },
                { e -> onConfigError(this, errorHandler, e) }
            )
        } catch (e: IOException) {
            Log.e(TAG, "requestConfig error: " + e.message, e)
            notifyError(errorHandler, e)
        }
    }

    private fun createSession(
        challenges: AuthChallenges,
        clientConfig: ClientConfiguration,
        errorHandler: ErrorCallback,
        context: Context,
        completionHandler: CompletionHandler
    ) {

        // Only the first challenge is used. Index 0 is in range because handleChallengeResponse
        // rejects an empty list before calling this.
        val challenge: AuthChallenge = challenges.getChallenges()[0]
        Log.d(TAG, "Parsed challenge")
        val transportEncryptionCert: Certificate? = clientConfig.transportEncryptionCertificate
        val pins = this.connectorConfiguration.certificatePins
        // With no pins configured, or with a certificate present, hasValidPin decides, even when
        // the certificate is null. With pins configured but no certificate, the session is refused
        // with the second error.
        if (pins.isEmpty() || transportEncryptionCert != null) {
            if (!BaseFragment.hasValidPin(transportEncryptionCert, pins)) {
                notifyError(
                    errorHandler,
                    ReadIdSessionException(
                        ("Not creating ReadIDSession, " +
                                "no valid pin for server certificate found")
                    )
                )
            } else {
                // everything in order
                val session: ReadIDSession = ClientServerSession(
                    context, this.connectorConfiguration, challenge,
                    clientConfig, challenge.jwtToken
                )
                notifyCompletion(completionHandler, session)
            }
        } else {
            notifyError(
                errorHandler,
                ReadIdSessionException(
                    "Not creating ReadIDSession, " +
                            "server did not send certificate in client configuration"
                )
            )
        }
    }

    /**
     * Start the creation of an MRTD session. First the client configuration is requested, then a
     * challenge. A ReadIDSession is created from both and handed to the completion handler.
     * @param context The context to use for accessing resources
     * @param completionHandler The handler for success
     * @param errorHandler The handler for errors
     */
    fun start(context: Context, completionHandler: CompletionHandler, errorHandler: ErrorCallback) {

        // The application context is passed on, so the session keeps that context rather than the
        // one the caller supplied.
        requestConfig(context.applicationContext, completionHandler, errorHandler)
    }

    companion object {
        /**
         * Both paths resolve relative to the base URL, with the parentheses kept as part of the
         * last segment. number=1 matches the use of only the first returned challenge.
         */
        private const val GET_CONFIG_REST_PATH: String = "getConfig()"
        private const val GET_CHALLENGES_REST_PATH: String = "getChallenges(number=1)"

        private const val TAG = "MRTDSessionManager"


            private fun handleChallengeResponse(manager: MrtdSessionManager, clientConfig: ClientConfiguration,
                                            errorHandler: ErrorCallback, context: Context, completionHandler: CompletionHandler,
                                            response: ConnectorResponse,
    ) {
        Log.d(TAG, "Got challenge response")
            when (response) {
                is JsonPart -> {
                    // Each header value is wrapped in a one-element list to fit the parameter type
                    // of parseServerTimeOffset, so only one value per header name is ever
                    // examined.
                    val offset: Long = manager.parseServerTimeOffset(response.headers.mapValues { listOf(it.value) })
                    val challenges: AuthChallenges? = AuthChallenges.fromJson(
                        response.json!!,
                        offset
                    )
                    // A null result from malformed JSON and an empty list both fail here with the
                    // same message. This keeps the index 0 access in createSession in range.
                    if (challenges == null || challenges.getChallenges().isEmpty()) {
                        manager.notifyError(
                            errorHandler,
                            IllegalArgumentException(
                                "Challenge response is not a valid JSON response!"
                            )
                        )
                    } else {
                        manager.createSession(
                            challenges,
                            clientConfig,
                            errorHandler,
                            context,
                            completionHandler
                        )
                    }
                }
                else -> {
                    manager.notifyError(
                        errorHandler,
                        IllegalArgumentException(
                            "Challenge response is not a valid JSON response!"
                        )
                    )
                }
            }
        }

    /**
     * Handles failures from the error channel of the challenge request. It logs them and posts
     * them to the error handler like any other failure.
     */
    private fun onChallengeError(manager: MrtdSessionManager, errorHandler: ErrorCallback, e: Throwable) {
        Log.e(TAG, "requestChallenge error: " + e.message, e)
        manager.notifyError(errorHandler, e)
    }

    private fun handleConfigResponse(
        manager: MrtdSessionManager, context: Context, completionHandler: CompletionHandler,
        errorHandler: ErrorCallback, response: ConnectorResponse
    ) {
        Log.d(TAG, "Got config response")
        when (response) {
            is JsonPart -> {
                try {
                    // A bad config or an unsupported version arrives as IllegalArgumentException
                    // and is reported through the error handler. The challenge is requested only
                    // after a config parses.
                    val config: ClientConfiguration = ClientConfiguration.fromJson(response.json!!)
                    Log.d(TAG, "Parsed config")
                    manager.requestChallenge(context, completionHandler, errorHandler, config)
                } catch(e :IllegalArgumentException) {
                    manager.notifyError(errorHandler, e)
                }
            }
            else -> {
                manager.notifyError(
                    errorHandler,
                    IllegalArgumentException(
                        "Config response is not a valid JSON response!"
                    )
                )
            }
        }
    }

    /**
     * Handles failures from the error channel of the config request. The chain stops here, so no
     * challenge is requested.
     */
    private fun onConfigError(manager: MrtdSessionManager, errorHandler: ErrorCallback, e: Throwable) {
        Log.e(TAG, "requestConfig error: " + e.message, e)
        manager.notifyError(errorHandler, e)
    }

    }
}
