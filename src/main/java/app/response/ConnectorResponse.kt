/*
 * Builds a typed response tree from HTTP headers and a body stream. fromStream flattens the
 * headers and hands off to getPart, which picks a subclass by media type. MultipartResponse calls
 * getPart and parseHeaders again for each body part, so nested multiparts recurse. Every header
 * lookup goes through header, which matches names case-insensitively.
 */
package app.response

import app.http.StatusLineParser
import java.io.InputStream

/**
 * One part of a connector server's answer, typed by its Content-Type.
 */
abstract class ConnectorResponse(val headers: Map<String, String>) {
    /** The media type without its parameters, e.g. "application/json". */
    val mimetype: String?
        get() = header(headers, "Content-Type")?.substringBefore(';')?.trim()

    companion object {
        fun fromStream(headers: Map<String?, List<String>>, content: InputStream): ConnectorResponse {
            val joined = HashMap<String, String>()
            for ((name, values) in headers) {
                // A null header name is dropped. Repeated values are comma-joined, so [a, b]
                // becomes "a, b".
                if (name != null) joined[name] = values.joinToString(", ")
            }
            return getPart(joined, content)
        }

        fun getPart(headers: Map<String, String>, content: InputStream): ConnectorResponse {
            // A missing Content-Type gives "" and ends up as a raw part. "Text/HTML;
            // charset=utf-8" becomes "text/html" and a TextResponse.
            val type = header(headers, "Content-Type")?.substringBefore(';')?.trim()?.lowercase() ?: ""
            return when {
                type.startsWith("multipart/") -> MultipartResponse(headers, content)
                type == "application/http" -> EmbeddedHttpPart(headers, content)
                // Only exactly "application/json" is a JsonPart; a type such as
                // application/problem+json falls through to a raw part.
                type == "application/json" -> JsonPart(headers, content)
                type.startsWith("text/") -> TextResponse(headers, content)
                type.startsWith("image/") -> BitmapResponsePart(headers, content)
                else -> RawResponsePart(headers, content)
            }
        }

        /** Reads header lines up to the empty line that ends them. */
        fun parseHeaders(content: InputStream): Map<String, String> {
            val headers = LinkedHashMap<String, String>()
            while (true) {
                val line = StatusLineParser.parse(content).line()
                // An empty line ends the headers, and so does a null line at the end of the
                // stream.
                if (line.isNullOrEmpty()) return headers
                val colon = line.indexOf(':')
                // Lines with no colon or starting with one are skipped. A repeated name keeps only
                // its last value.
                if (colon > 0) headers[line.substring(0, colon).trim()] = line.substring(colon + 1).trim()
            }
        }

        /** The Content-Length header, or 0 when it is absent or unreadable. */
        fun contentLength(headers: Map<String, String>): Int =
            header(headers, "Content-Length")?.trim()?.toIntOrNull() ?: 0

        fun header(headers: Map<String, String>, name: String): String? =
            headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
    }
}
