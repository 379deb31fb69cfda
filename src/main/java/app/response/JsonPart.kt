/*
 * Reads the whole part body as UTF-8 text and parses it as a single JSON object; text that is not
 * an object makes JSONObject throw.
 */
package app.response


import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream

class JsonPart(headers: Map<String, String>, content: InputStream) : ConnectorResponse(headers) {
    val json: JSONObject?

    init {
        val reader = BufferedReader(content.reader(Charsets.UTF_8))
        json = JSONObject(reader.readText())
    }
}
