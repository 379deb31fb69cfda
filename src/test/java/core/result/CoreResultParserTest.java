/*
 * Checks CoreResultParser.parseCoreResults, which turns a reader's JSON container list into a map
 * holding an action code and either a DocumentResult or an error. A well-formed container with
 * text, position and authenticity results gives action 0, and its fields can then be read by field
 * type and container type. Malformed JSON or a refused command gives action 4 and, for the
 * refusal, a DeviceErrorException.
 */
package core.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.docreader.result.DocumentResult;
import app.docreader.result.ScanMetrics;
import ble.error.DeviceErrorException;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreResultParserTest {

    @Test
    public void containerIsParsedAndFieldsAreReadByType() {
        // Three results: text fields of types 25 and 8 (type 36), a document position (type 85)
        // and an authenticity check list (type 20), both of the latter on page 1.
        String json = "{\"ProcessingFinished\":1,\"ppmIn\":7,\"ContainerList\":{\"List\":["
                + "{\"result_type\":36,\"Text\":{\"fieldList\":["
                + "{\"fieldType\":25,\"valueList\":[{\"containerType\":18,\"value\":\"SMYTH\"},"
                + "{\"containerType\":3,\"value\":\"SMITH\",\"originalValue\":\"SMITH<\"}]},"
                + "{\"fieldType\":8,\"lcid\":5,\"valueList\":[{\"containerType\":102,\"value\":\"A^B\"}]}]}},"
                + "{\"result_type\":85,\"page_idx\":1,\"DocumentPosition\":{\"docFormat\":2,\"Angle\":1.5,"
                + "\"LeftTop\":{\"x\":10,\"y\":20}}},"
                + "{\"result_type\":20,\"page_idx\":1,\"AuthenticityCheckList\":{\"List\":["
                + "{\"Type\":1,\"List\":[{\"ElementResult\":1}]}]}}]}}";

        Map result = CoreResultParser.parseCoreResults(json);
        DocumentResult document = (DocumentResult) result.get("docReaderResults");

        // Action 0 is the successful parse.
        assertEquals(0, result.get("action"));
        // The only 7 in the input is ppmIn, which becomes the session id.
        assertEquals(Integer.valueOf(7), document.sessionId);
        // Field 25 has values in containers 18 and 3, and the plain read gives the container 3
        // value SMITH.
        assertEquals("SMITH", document.getText(25));
        assertEquals("SMYTH", document.getTextByType(25, 18));
        // With the last flag true the container 3 read returns originalValue SMITH< instead of
        // value.
        assertEquals("SMITH<", document.getTextInternal(25, -1, 3, true));
        // The ^ in A^B is turned into a line break.
        assertEquals("A\nB", document.getTextByType(8, 102));
        // Field 8 has only a container 102 value, so asking for container 3 gives null.
        assertNull(document.getTextByType(8, 3));
        // The type 85 position is kept as the first line, with page 1 and left-top y of 20.
        ScanMetrics position = (ScanMetrics) document.lines.get(0);
        assertEquals(1, position.pageIndex);
        assertEquals(20, position.leftTop.y);
        // The type 20 check list lands as a page with index 1, and its single element result of 1
        // sets combinedResult to 1.
        assertEquals(1, document.imageData.pages.get(0).pageIndex);
        assertEquals(1, document.imageData.combinedResult());
        // The names come from the reader's numbered strings, pinned to the ids the code holds.
        assertEquals("Field 25", document.getGroup(25).getName(RuntimeEnvironment.getApplication()));
        assertEquals("Check 1", document.imageData.pages.get(0).typeText(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void malformedOrRefusedResultsEndInAnError() {
        // Input that is not JSON gives action 4.
        Map malformed = CoreResultParser.parseCoreResults("{not json");
        assertEquals(4, malformed.get("action"));

        // A processCommandRes of 5 also gives action 4, with the reason carried as a
        // DeviceErrorException.
        Map refused = CoreResultParser.parseCoreResults("{\"processCommandRes\":5}");
        assertEquals(4, refused.get("action"));
        assertEquals("Something went wrong with online license processing",
                ((DeviceErrorException) refused.get("error")).getMessage());
    }
}
