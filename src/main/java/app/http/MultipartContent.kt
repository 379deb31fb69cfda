/*
 * Builds a multipart/mixed body from other StreamableBody parts, kept in the order they were
 * added. Each part is written as a boundary line, then its own headers and a blank line, and then
 * its bytes go straight to the underlying stream. A closing boundary ends the body.
 */
package app.http

import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.util.LinkedList
import java.util.UUID

class MultipartContent : StreamableBody {
    /**
     * Each instance gets a random boundary, which the header and every delimiter must share.
     */
    private val boundary: String = UUID.randomUUID().toString()
    private val parts: MutableList<StreamableBody> = LinkedList()

    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "multipart/mixed; boundary=$boundary")

    @Throws(IOException::class)
    private fun writePart(writer: Writer, stream: OutputStream, part: StreamableBody) {
        writer.write("\r\n")
        writer.write("--")
        writer.write(boundary)
        writer.write("\r\n")

        for ((key, value) in part.headers) {
            writer.write(key)
            writer.write(": ")
            writer.write(value)
            writer.write("\r\n")
        }

        writer.write("\r\n")
        // Flushes before the part writes its raw bytes, so the buffered header text reaches the
        // stream first instead of landing after the part body.
        writer.flush()

        part.writeTo(stream)
    }

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        // Uses the default charset; with no parts, the output is only the closing delimiter.
        var writer = OutputStreamWriter(outputStream)
        for (part in parts) {
            writePart(writer, outputStream, part)
        }
        writer.write("\r\n")
        writer.write("--")
        writer.write(boundary)
        // The trailing "--" marks this as the final boundary.
        writer.write("--")
        writer.write("\r\n")
        writer.flush()
    }

    fun addPart(part: StreamableBody): MultipartContent {
        parts.add(part)
        return this
    }
}
