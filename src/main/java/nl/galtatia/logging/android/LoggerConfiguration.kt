package nl.galtatia.logging.android

import android.util.Log
import androidx.annotation.Keep
import java.net.MalformedURLException
import java.net.URL

@Keep
object LoggerConfiguration {
    var isEnabled = false

    /**
     * Gets the URL where the logs are posted.
     */
    var url: URL? = null
        private set

    /**
     * Sets the URL where the logs are posted.
     *
     * @param url The URL. Must be a non-empty string. Only https is supported.
     * @throws MalformedURLException
     */
    @Throws(MalformedURLException::class)
    fun setUrl(url: String?) {
        if (url == null || url.isEmpty()) {
            throw MalformedURLException("url is null or empty")
        }

        val validatedUrl = URL(url)

        // Parsing happens first, so a malformed string fails in URL before the protocol check.
        if (validatedUrl.protocol != "https") {
            throw MalformedURLException("Unsupported protocol: " + validatedUrl.protocol)
        }

        // The field changes only after both checks pass. A rejected value keeps the previous URL.
        this.url = validatedUrl
    }

    /**
     * A failure here is only logged, which leaves url null.
     */
    init {
        try {
            setUrl("https://log-collector.example")
        } catch (ex: MalformedURLException) {
            Log.w("LoggerConfiguration", "LoggerConfiguration: " + ex.message)
        }
    }
}
