/*
 * Wraps one log message in an IdentifiedPayload envelope and writes it as a UTF-8 JSON array. The
 * envelope is built when the object is created, so its timestamp is creation time and not send
 * time. Each write serializes through a Gson with a byte-array adapter, so binary fields come out
 * as Base64 strings rather than arrays of numbers.
 */
package app.http

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import nl.galtatia.logging.data.IdentifiedPayload
import nl.galtatia.logging.data.LogMessage

class LogMessageBody (logMessage: LogMessage) : StreamableBody {
    companion object {}

    /**
     * The list always has exactly one element, so the JSON is an array of length one.
     */
    private val messages = listOf(
        IdentifiedPayload(
            logMessage.identifier.toString(),
            "1",
            System.currentTimeMillis(),
            "LogMessage",
            logMessage
        )
    )

    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/json")

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        val json = createGson().toJson(messages).toByteArray(StandardCharsets.UTF_8)
        outputStream.write(json)
    }

    /**
     * A new Gson is built on every write; the adapter is registered for ByteArray alone and does
     * not apply to other array types.
     */
    private fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(ByteArray::class.java, ByteArrayAdapter())
            .create()
    }

    /**
     * Uses Base64 with NO_WRAP, which gives one line with no newlines; for example, bytes 1, 2, 3
     * become "AQID". Decoding reverses this and throws IllegalArgumentException on malformed text.
     */
    private class ByteArrayAdapter : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {

        override fun serialize(
            src: ByteArray, typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {

            return JsonPrimitive(
                Base64.encodeToString(src, Base64.NO_WRAP)
            )
        }

        override fun deserialize(
            json: JsonElement, typeOfT: Type,
            context: JsonDeserializationContext
        ): ByteArray {

            return Base64.decode(json.asString, Base64.NO_WRAP)
        }
    }
}
