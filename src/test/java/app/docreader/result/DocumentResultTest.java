/*
 * Fills a DocumentResult with one status block and a list of graphics fields. It then checks that
 * getStatus finds a status by type, optional feature type and page, and that findImage finds an
 * image by field type, source, page and light index.
 */
package app.docreader.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentResultTest {

    @Test
    public void qualityStatusAndImagesAreFoundByType() throws Exception {
        DocumentResult result = new DocumentResult();
        result.paragraphs.add(LineBlock.fromJson(new JSONObject("{\"page_idx\":0,\"List\":["
                + "{\"type\":1,\"featureType\":2,\"result\":1},{\"type\":1,\"featureType\":3,\"result\":0}]}")));
        result.graphics = GraphicsData.fromJson(new JSONObject("{\"fieldList\":["
                + "{\"fieldType\":207,\"source\":1,\"page_idx\":0,\"lightIndex\":6},"
                + "{\"fieldType\":207,\"source\":1,\"page_idx\":1,\"lightIndex\":6},"
                + "{\"fieldType\":201,\"source\":6,\"page_idx\":0}]}"));

        // With feature -1 on page 0 the expected status is 0, although the block holds results 1
        // and 0. Feature 2 picks its own result, 1. Page 1 has no block, and 2 is expected.
        assertEquals(0, result.getStatus(1, -1, 0));
        assertEquals(1, result.getStatus(1, 2, 0));
        assertEquals(2, result.getStatus(1, -1, 1));

        // Two items share field type, source and light index, so only the page argument picks the
        // second one. The same field type with the wrong source gives null.
        assertSame(result.graphics.items.get(1), result.findImage(207, 1, 1, 6));
        assertSame(result.graphics.items.get(2), result.findImage(201, 6, 0, 0));
        assertNull(result.findImage(201, 1, 0, 0));
    }
}
