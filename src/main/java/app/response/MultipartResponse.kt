package app.response

import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * A multipart answer (such as an OData $batch reply): each body part between the boundaries of
 * the Content-Type, parsed into its own response part.
 */
class MultipartResponse(headers: Map<String, String>, content: InputStream) : ConnectorResponse(headers) {
    val parts: List<ConnectorResponse>

    init {
        val boundary = header(headers, "Content-Type")?.split(';')?.map { it.trim() }
            ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
            ?.substring("boundary=".length)?.trim('"')
            ?: throw IllegalArgumentException("Multipart response without boundary")
        val body = content.readBytes()
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val found = ArrayList<ConnectorResponse>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            var partStart = start + delimiter.size
            // "--" after the delimiter closes the body.
            if (partStart + 1 < body.size && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
            while (partStart < body.size && body[partStart] != '\n'.code.toByte()) partStart++
            partStart++
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            // The CR LF before the next delimiter belongs to the delimiter.
            var partEnd = next
            if (partEnd > partStart && body[partEnd - 1] == '\n'.code.toByte()) partEnd--
            if (partEnd > partStart && body[partEnd - 1] == '\r'.code.toByte()) partEnd--
            val partStream = ByteArrayInputStream(body, partStart, maxOf(0, partEnd - partStart))
            found.add(getPart(parseHeaders(partStream), partStream))
            start = next
        }
        parts = found
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) {
                if (data[i + j] != pattern[j]) continue@outer
            }
            return i
        }
        return -1
    }
}
