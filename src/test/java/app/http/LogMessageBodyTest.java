/*
 * Writes a LogMessage through LogMessageBody into a byte stream and parses the output with Gson.
 * The body is expected to be a JSON array. Its first element names the message, carries the
 * message identifier as a string, and holds the message under payload with byte arrays written as
 * Base64.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import nl.galtatia.logging.data.Document;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.SodFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: an analytics log message as the connector receives it. */
@RunWith(RobolectricTestRunner.class)
public class LogMessageBodyTest {

    @Test
    public void messageIsOneIdentifiedPayloadWithBase64Bytes() throws Exception {
        LogMessage message = new LogMessage();
        SodFile sod = new SodFile();
        sod.setSodFile(new byte[] {1, 2, 3});
        Document document = new Document();
        document.setSod(sod);
        message.setDocument(document);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeTo gets a plain in-memory stream, so the checks look at exactly the bytes the body
        // produces.
        new LogMessageBody(message).writeTo(out);

        JsonObject sent = JsonParser.parseString(out.toString(StandardCharsets.UTF_8.name()))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(message.getIdentifier().toString(), sent.get("identifier").getAsString());
        assertEquals("LogMessage", sent.get("name").getAsString());
        // The three SOD bytes set above must appear as their Base64 text, not as a JSON array of
        // numbers.
        assertEquals("AQID", sent.getAsJsonObject("payload").getAsJsonObject("document")
                .getAsJsonObject("sod").get("sodFile").getAsString());
    }
}
