package app.response

import app.util.StreamUtils
import java.io.InputStream

class RawResponsePart(headers: Map<String, String>, content: InputStream) : ResponsePart(headers) {
    val bytes: ByteArray

    init {
        // The whole stream is read at construction, so bytes needs no open stream later.
        bytes = StreamUtils.readBytes(content)
    }
}
