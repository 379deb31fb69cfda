package core.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.docreader.result.DocumentResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFieldParserTest {

    @Test
    public void textContainerIsReadBackByFieldAndSourceType() throws Exception {
        JSONObject container = new JSONObject("{\"result_type\":36,\"Text\":{\"fieldList\":["
                + "{\"fieldType\":25,\"valueList\":[{\"containerType\":18,\"value\":\"SMYTH\"},"
                + "{\"containerType\":3,\"value\":\"SMITH\",\"originalValue\":\"SMITH<\"}]},"
                + "{\"fieldType\":8,\"lcid\":5,\"valueList\":[{\"containerType\":102,\"value\":\"A^B\"}]}]}}");

        DocumentResult result = new DocumentResult();
        result.layout = TextFieldParser.parseText(container);

        assertEquals("SMITH", result.getText(25));
        assertEquals("SMYTH", result.getTextByType(25, 18));
        assertEquals("SMITH<", result.getTextInternal(25, -1, 3, true));
        assertEquals("A\nB", result.getTextByType(8, 102));
        assertNull(result.getTextByType(8, 3));
        assertNull(result.getText(1));
    }
}
