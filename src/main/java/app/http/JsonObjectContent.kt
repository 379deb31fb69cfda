package app.http

import json.Gson
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets

class JsonObjectContent(private val value: Any) : StreamableBody {
    override val headers: Map<String, String>
        get() = mapOf("Content-Type" to "application/json")

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        // Uses a default Gson, so byte arrays serialize as number arrays, unlike in
        // LogMessageBody.
        val data = Gson().toJson(value).toByteArray(StandardCharsets.UTF_8)
        outputStream.write(data)
    }
}
