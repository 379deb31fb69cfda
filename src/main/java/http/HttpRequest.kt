/*
 * Builds and sends one HTTPS request to a connector over an HttpURLConnection. The constructor
 * opens the connection, attaches the shared TLS socket factory from the companion, and sets
 * timeouts, method and headers. send() runs a RequestTask on a shared cached thread pool and
 * returns a RequestFuture. The task writes the body if there is one, checks the status, parses the
 * response and disconnects in a finally block. TrustStore.loadCertificates swaps the shared
 * factory, and only requests constructed afterwards pick it up.
 */
package http

import android.util.Base64
import android.util.Log
import app.http.StreamableBody
import connector.ConnectorConfiguration
import future.RequestFuture
import app.response.ConnectorResponse
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

class HttpRequest {
    private val connection: HttpURLConnection
    /**
     * Optional body. When it is non-null the request becomes a POST, its own headers are applied
     * last, and call() writes it to the connection.
     */
    private val extraHeaders: StreamableBody?

    constructor(requestURL: URL, config: ConnectorConfiguration, extraHeaders: StreamableBody? = null,
                allowedContentTypes: Array<String>? = null) {
        this.extraHeaders = extraHeaders

        when (val conn = requestURL.openConnection()) {
            is HttpsURLConnection -> {
                // The factory is read once, here, so a later setSocketFactory or addCertificates
                // does not change a request that is already built.
                conn.setSSLSocketFactory(Companion.socketFactory)
                connection = conn

                // Defaults are 10 s to connect and 30 s to read, in milliseconds. setTimeouts can
                // replace them before send().
                connection.connectTimeout = 10000
                connection.readTimeout = 30000

                connection.requestMethod = if (extraHeaders != null) "POST" else "GET"

                // Configured headers go first. setRequestProperty replaces any earlier value with
                // the same name, so the authorization, Accept and OData headers set below win over
                // a configured header with the same name.
                for (entry in config.customHeaders().entries) {
                    connection.setRequestProperty(entry.key, entry.value)
                }

                when (config.authorizationMethod()) {
                    ConnectorConfiguration.AuthType.READY_TOKEN -> {
                        connection.setRequestProperty("Galtatia-SaaS-Authorization", config.saasToken())
                    }
                    ConnectorConfiguration.AuthType.ACCESSKEY -> {
                        connection.setRequestProperty("X-Galtatia-Authorization", config.accessKey())
                    }
                    ConnectorConfiguration.AuthType.BASIC -> {
                        // The first two entries are joined with a colon and Base64-encoded without
                        // line breaks. For example, "a" and "b" give "a:b", which becomes "Basic
                        // YTpi".
                        val credentials = config.basicCredentials()
                        connection.setRequestProperty("Authorization",
                                "Basic " + Base64.encodeToString("${credentials[0]}:${credentials[1]}".toByteArray(),
                                        Base64.NO_WRAP))
                    }
                    ConnectorConfiguration.AuthType.OAUTH -> {
                        // The !! throws a NullPointerException from the constructor when OAUTH is
                        // chosen but no token is configured.
                        connection.setRequestProperty("Authorization", bearerToken(config.oauthToken()!!))
                    }
                    else -> {
                        // An unrecognised authorization type makes the constructor throw, so no
                        // request object is created.
                        throw IOException("Unknown authorization method!")
                    }
                }

                // Accept defaults to JSON. Otherwise the entries are comma-joined, so
                // ["application/json", "text/csv"] becomes "application/json, text/csv".
                if (allowedContentTypes == null) {
                    connection.setRequestProperty("Accept", "application/json")
                } else {
                    connection.setRequestProperty("Accept", allowedContentTypes.joinToString(", "))
                }

                connection.setRequestProperty("OData-Version", "4.0")
                connection.setRequestProperty("Connector-api-version", "2")

                // Body headers are applied last, so they override every header set above that has
                // the same name.
                if (extraHeaders != null) {
                    val headers = extraHeaders.headers
                    if (headers != null) {
                        for (entry in headers.entries) {
                            connection.setRequestProperty(entry.key, entry.value)
                        }
                    }
                }
            }
            else -> {
                // Any URL whose connection is not HTTPS, such as plain http, is rejected before
                // any header is set.
                throw IllegalArgumentException("Only HTTPS allowed")
            }
        }
    }

    /**
     * addRequestProperty appends a value instead of replacing an existing one. It has to be called
     * before send(), because properties cannot be changed once the connection is open.
     */
    fun addHeader(name: String, value: String) {
        connection.addRequestProperty(name, value)
    }

    fun bearerToken(token: String)
        = "Bearer $token"

    /**
     * Returns at once. The request runs later on a pool thread, and its result or exception is
     * carried by the returned future.
     */
    fun send(): RequestFuture<ConnectorResponse> {
        val res = RequestFuture<ConnectorResponse>(RequestTask())
        executor.execute(res)
        return res
    }

    private inner class RequestTask internal constructor() : Callable<ConnectorResponse> {
        override fun call(): ConnectorResponse {
            try {
                if (extraHeaders != null) {
                    // doOutput must be set before outputStream is requested. The use block closes
                    // the stream, which flushes the whole body before the status is read.
                    connection.doOutput = true
                    BufferedOutputStream(connection.outputStream).use { output ->
                        extraHeaders.writeTo(output)
                    }
                }
                // Reading responseCode completes the exchange and gives the server's status.
                val statusCode = connection.responseCode
                // Only 200 and 201 count as success. Any other status, such as 204 or a redirect
                // that was not followed, throws HttpStatusException with the server's message.
                if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
                    throw HttpStatusException(statusCode, connection.responseMessage)
                }
                // The stream has to be read inside fromStream, because the finally block
                // disconnects as soon as it returns.
                return ConnectorResponse.fromStream(connection.headerFields,
                        BufferedInputStream(connection.inputStream))
            } finally {
                // Runs on success and on failure alike, so a connection is never left open after
                // the task.
                connection.disconnect()
            }
        }
    }

    /**
     * Overrides the constructor defaults. It only takes effect if called before send().
     */
    fun setTimeouts(connectTimeout: Int, readTimeout: Int) {
        connection.connectTimeout = connectTimeout
        connection.readTimeout = readTimeout
    }

    class TrustStore {
        // Replaces the shared socket factory with one that trusts only the given certificates.
        fun loadCertificates(certificatesInput: InputStream) {
            // The input stream is closed whether or not parsing succeeds. A failure to close it is
            // only logged.
            val certificates = try {
                CertificateFactory.getInstance("X.509")
                        .generateCertificates(certificatesInput)
            } finally {
                try {
                    certificatesInput.close()
                } catch (e: IOException) {
                    Log.w("HttpRequest", "Unable to close certificate stream", e)
                }
            }

            // An input with no certificates is rejected, so the shared factory is left unchanged.
            if (certificates.isEmpty()) {
                throw CertificateException("Input does not contain any certificates")
            }

            val keyStore = try {
                KeyStore.getInstance(KeyStore.getDefaultType())
            } catch (e: KeyStoreException) {
                Log.wtf("HttpRequest", "Error getting instance of default keystore type, should never happen", e)
                throw CertificateException("Error getting instance of default keystore type", e)
            }

            try {
                with(keyStore) {
                    // Loading with a null stream creates an empty keystore. The keystore must be
                    // initialised this way before setCertificateEntry can be used.
                    load(null, null)
                }
            } catch (e: NoSuchAlgorithmException) {
                Log.wtf("HttpRequest", "Error initializing keystore, should never happen", e)
                throw CertificateException("Error initializing keystore", e)
            } catch (e: IOException) {
                Log.wtf("HttpRequest", "Error initializing keystore, should never happen", e)
                throw CertificateException("Error initializing keystore", e)
            }

            // Each certificate gets the alias "ca" plus its position, such as ca0 and ca1, so none
            // overwrites another.
            for ((i, certificate) in certificates.withIndex()) {
                try {
                    with(keyStore) {
                        setCertificateEntry("ca$i", certificate)
                    }
                } catch (e: KeyStoreException) {
                    Log.wtf("HttpRequest", "Error initializing keystore, should never happen", e)
                    throw CertificateException("Error initializing keystore", e)
                }
            }

            val trustManagerFactory = try {
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            } catch (e: NoSuchAlgorithmException) {
                Log.wtf("HttpRequest", "Error initializing TrustManagerFactory with default " +
                        "algorithm, should never happen", e)
                throw CertificateException("Error initializing TrustManagerFactory with default " +
                        "algorithm", e)
            }
            try {
                with (trustManagerFactory) {
                    init(keyStore)
                }
            } catch (e: KeyStoreException) {
                Log.e("HttpRequest", "Error initializing TrustManagerFactory with keystore", e)
                throw CertificateException("Error initializing TrustManagerFactory with keystore", e)
            }

            val context = try {
                SSLContext.getInstance("TLS")
            } catch (e: NoSuchAlgorithmException) {
                Log.e("HttpRequest", "Error acquiring SSL context", e)
                throw CertificateException("Error acquiring SSL context", e)
            }
            try {
                with(context) {
                    // No key managers are given, so no client certificate is offered. Trust comes
                    // only from the loaded certificates, and the secure random is the default.
                    init(null, trustManagerFactory.trustManagers, null)
                }
            } catch (e: KeyManagementException) {
                Log.e("HttpRequest", "Error initializing SSL context", e)
                throw CertificateException("Error initializing SSL context", e)
            }

            // Replaces the factory used by every HttpRequest constructed from now on.
            setSocketFactory(TlsSocketFactory(context))
        }
    }

    companion object {
        private val trustStore = TrustStore()
        /**
         * Stays null if the default TlsSocketFactory could not be created in init.
         */
        private var socketFactory: SSLSocketFactory? = null

        init {
            try {
                socketFactory = TlsSocketFactory()
            } catch (e: KeyManagementException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            } catch (e: NoSuchAlgorithmException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            }

            // Installs a process-wide CookieManager when the companion is first initialised, so
            // cookies from one response are sent on later requests.
            CookieHandler.setDefault(CookieManager())
        }

        fun setSocketFactory(d: SSLSocketFactory) {
            socketFactory = d
        }

        fun addCertificates(stream: InputStream) {
            trustStore.loadCertificates(stream)
        }

        /**
         * A cached pool creates threads as needed and reuses idle ones, so concurrent send() calls
         * do not wait for each other.
         */
        private val executor = Executors.newCachedThreadPool()
    }
}
