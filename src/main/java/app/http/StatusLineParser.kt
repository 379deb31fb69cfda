package app.http

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Reads one line of an HTTP head (up to LF, without the CR LF) and no byte beyond it.
 */
class StatusLineParser private constructor(private val line: String?) {
    /** The line, or null when the stream had ended. */
    fun line(): String? = line

    companion object {
        @JvmStatic
        fun parse(input: InputStream): StatusLineParser {
            val bytes = ByteArrayOutputStream()
            var b = input.read()
            if (b < 0) return StatusLineParser(null)
            while (b >= 0 && b != '\n'.code) {
                bytes.write(b)
                b = input.read()
            }
            return StatusLineParser(bytes.toString(Charsets.ISO_8859_1.name()).removeSuffix("\r"))
        }
    }
}
