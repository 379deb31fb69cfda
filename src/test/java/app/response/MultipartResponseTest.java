/*
 * Feeds hand-built multipart/mixed bodies through ConnectorResponse's stream factory and checks
 * the typed part tree it returns. parse always sends the Content-Type header with boundary
 * batch_1, so every body here delimits its parts with --batch_1 and closes with --batch_1--. One
 * test checks application/http parts that embed a status line, headers and a JSON body. The other
 * checks that text, octet-stream and image content types each come back as their own part class.
 */
package app.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the $batch reply of a session commit, parsed into its parts. */
@RunWith(RobolectricTestRunner.class)
public class MultipartResponseTest {

    private static ConnectorResponse parse(String body) {
        Map<String, List<String>> headers = Collections.singletonMap("Content-Type",
                Collections.singletonList("multipart/mixed; boundary=batch_1"));
        // Companion is the Kotlin companion object of ConnectorResponse; Java reaches fromStream
        // through it.
        return ConnectorResponse.Companion.fromStream((Map) headers,
                new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void batchReplyGivesEmbeddedCreatedSession() throws Exception {
        String json = "{\"sessionId\":\"abc\"}";
        // The inner Content-Length comes from json.length(), which is 19 for {"sessionId":"abc"};
        // the text is ASCII, so that also equals its byte count. The second part has only a status
        // line and blank lines, with no inner headers or body.
        String body = "--batch_1\r\n"
                + "Content-Type: application/http\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n"
                + "HTTP/1.1 201 Created\r\n"
                + "Content-Type: application/json\r\n"
                + "Content-Length: " + json.length() + "\r\n\r\n"
                + json + "\r\n"
                + "--batch_1\r\n"
                + "Content-Type: application/http\r\n\r\n"
                + "HTTP/1.1 404 Not Found\r\n\r\n\r\n"
                + "--batch_1--\r\n";

        MultipartResponse response = (MultipartResponse) parse(body);

        // There are two parts, because the closing --batch_1-- delimiter ends the list and adds no
        // part of its own.
        assertEquals(2, response.getParts().size());
        EmbeddedHttpPart created = (EmbeddedHttpPart) response.getParts().get(0);
        assertEquals(201, created.getStatusCode());
        assertEquals("abc", ((JsonPart) created.getEmbeddedPart()).getJson().getString("sessionId"));
        EmbeddedHttpPart missing = (EmbeddedHttpPart) response.getParts().get(1);
        assertEquals(404, missing.getStatusCode());
        assertEquals("Not Found", missing.getReasonPhrase());
        // The 404 part carries no body, so its embedded part is null.
        assertEquals(null, missing.getEmbeddedPart());
    }

    @Test
    public void partsAreTypedByContentType() {
        // Each part's content stops at the CRLF that comes before the next delimiter, so the text
        // part reads "7" and the raw part "AB". The image part's content is empty, and the final
        // delimiter has no trailing CRLF.
        String body = "--batch_1\r\nContent-Type: text/plain\r\n\r\n7\r\n"
                + "--batch_1\r\nContent-Type: application/octet-stream\r\n\r\nAB\r\n"
                + "--batch_1\r\nContent-Type: image/jpeg\r\n\r\n\r\n--batch_1--";

        List<ConnectorResponse> parts = ((MultipartResponse) parse(body)).getParts();

        assertEquals("7", ((TextResponse) parts.get(0)).getText());
        assertTrue(java.util.Arrays.equals("AB".getBytes(), ((RawResponsePart) parts.get(1)).getBytes()));
        // Only the class of the image part is checked, because its content is empty.
        assertTrue(parts.get(2) instanceof BitmapResponsePart);
    }
}
