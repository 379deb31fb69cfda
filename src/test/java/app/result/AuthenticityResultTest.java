/*
 * Parses a nested check list into DocumentResult and checks its pages, one element's field
 * rectangle and the combined results. The first page entry has no page_idx of its own and reads 1,
 * while the second gives 0.
 */
package app.result;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticityResultTest {

    @Test
    public void checkListIsParsedIntoPagesAndElementsAndCombined() throws Exception {
        JSONObject checks = new JSONObject("{\"page_idx\":1,\"List\":["
                + "{\"Type\":64,\"Result\":1,\"List\":[{\"ElementResult\":1,\"ElementType\":3,"
                + "\"FieldRect\":{\"left\":1,\"top\":2,\"right\":30,\"bottom\":40}}]},"
                + "{\"Type\":1,\"page_idx\":0,\"List\":[{\"ElementResult\":0},{\"ElementResult\":1}]}]}");

        DocumentResult result = DocumentResult.fromJson(checks);

        assertEquals(2, result.pages.size());
        PageResult fields = result.pages.get(0);
        assertEquals(1, fields.pageIndex);
        FieldElement field = (FieldElement) fields.elements.get(0);
        // The right edge of FieldRect, 30, ends up in the element's area.
        assertEquals(30, field.area.right);
        // The first page's only element has ElementResult 1, so the page combines to 1. Below, the
        // document combines to 0, with one page at 1 and another page that holds a 0 element.
        assertEquals(1, fields.combinedResult());
        assertEquals(0, result.pages.get(1).pageIndex);
        assertEquals(0, result.combinedResult());
    }
}
