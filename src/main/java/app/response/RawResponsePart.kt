/*
 * Holds the part body as bytes, read eagerly to the end of the stream.
 */
package app.response

import java.io.InputStream

class RawResponsePart(headers: Map<String, String>, content: InputStream) : ConnectorResponse(headers) {
    val bytes: ByteArray

    init {
        bytes = content.readBytes()
    }
}
