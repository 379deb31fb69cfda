/*
 * Decodes the whole body as UTF-8, whatever charset the headers give.
 */
package app.response

import java.io.InputStream

class TextResponse(headers: Map<String, String>, content: InputStream) : ConnectorResponse(headers) {
    val text: String = content.reader(Charsets.UTF_8).readText()
}
