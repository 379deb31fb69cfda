/*
 * Streams an InputStream as an application/octet-stream body part, copying it in 10240-byte
 * chunks.
 */
package app.http

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class StreamContent(private val stream: InputStream) : StreamableBody {
    companion object {}

    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/octet-stream")

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        stream.copyTo(outputStream, 10240)
        // Rewinds to the stream's mark so the body can be written again; a stream without mark
        // support throws IOException here.
        stream.reset()
        outputStream.flush()
    }

    @Throws(IOException::class)
    protected fun finalize() {
        stream.close()
    }
}
