/*
 * Turns any object into JSON with a new Gson on each write and streams it as UTF-8 bytes, marked
 * with an application/json Content-Type header.
 */
package app.http

import com.google.gson.Gson
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets

class JsonObjectContent(private val value: Any) : StreamableBody {
    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/json")

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        val data = Gson().toJson(value).toByteArray(StandardCharsets.UTF_8)
        outputStream.write(data)
    }
}
