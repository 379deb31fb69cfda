package app.http

import java.io.IOException
import java.io.OutputStream

/**
 * One request inside a $batch body: an application/http part holding the request line, the
 * headers of [body] and the body itself.
 */
class MultipartRequestPart(private val method: String, private val path: String, private val body: StreamableBody) :
    StreamableBody {

    override fun getHeaders(): Map<String, String> =
        mapOf("Content-Type" to "application/http", "Content-Transfer-Encoding" to "binary")

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        val head = StringBuilder("$method $path HTTP/1.1\r\n")
        for ((key, value) in body.headers) {
            head.append(key).append(": ").append(value).append("\r\n")
        }
        head.append("\r\n")
        outputStream.write(head.toString().toByteArray(Charsets.UTF_8))
        body.writeTo(outputStream)
    }
}
