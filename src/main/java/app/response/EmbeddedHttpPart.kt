/*
 * Parses an HTTP/1.1 response nested inside another response. The init block reads the status
 * line, then the headers, then wraps the rest of the stream in a LimitedInputStream of the
 * declared content length and builds a part from it. These reads must happen in that order because
 * each one consumes the same stream.
 */
package app.response

import app.http.LimitedInputStream
import app.http.StatusLineParser
import java.io.InputStream

class EmbeddedHttpPart(headers: Map<String, String>, content: InputStream) : ConnectorResponse(headers) {
    /**
     * Null when the declared content length is not positive.
     */
    var embeddedPart: ConnectorResponse? = null
        private set
    var reasonPhrase: String? = null
        private set
    val statusCode: Int

    /**
     * Rejoins the tokens from index 2 onward with single spaces, so "HTTP/1.1 404 Not Found"
     * splits into four parts and gives "Not Found". With fewer than three parts there is no
     * phrase.
     */
    private fun joinReasonPhrase(statusLineParts: List<String>): String? {
        return if (statusLineParts.size < 3) {
            null
        } else if (statusLineParts.size == 3) {
            statusLineParts[2]
        } else {
            val builder = StringBuilder()
            for (i in 2 until statusLineParts.size - 1) {
                builder.append(statusLineParts[i]).append(" ")
            }
            builder.append(statusLineParts[statusLineParts.size - 1]).toString()
        }
    }

    private fun parseStatusLine(content: InputStream): Int {
        val statusLine = StatusLineParser.parse(content).line()
        // Only HTTP/1.1 status lines are accepted; a missing line or any other line throws.
        if (statusLine == null || !statusLine.startsWith("HTTP/1.1")) {
            throw IllegalArgumentException("Embedded HTTP response invalid")
        }
        val parts = statusLine.split(" ")
        if (parts.size < 2) {
            throw IllegalArgumentException("Embedded HTTP response invalid")
        }
        val responseCode = parts.get(1)
        reasonPhrase = joinReasonPhrase(parts)
        // A non-numeric code makes toInt throw NumberFormatException.
        return responseCode.toInt()
    }

    init {
        statusCode = parseStatusLine(content)
        val headers = parseHeaders(content)
        val contentLength = contentLength(headers)
        if (contentLength > 0) {
            // Bounds the body so the embedded part cannot read past contentLength bytes.
            val newContent = LimitedInputStream(content, contentLength)
            embeddedPart = getPart(headers, newContent)
        }
    }
}
