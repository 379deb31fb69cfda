/*
 * One candidate value of a field, linked back to its group; lookups select values by status.
 */
package app.docreader.result;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldValue {
    public Rect bounds;
    public Region region;
    public FieldGroup group;
    public List extraList;

    public int pageIndex;
    public int format;
    public int status;
    // field text
    public String text;
    // raw value
    public String rawText;

    public Map attributes;

    public int flagCount;

    public FieldValue() {
        // A status of -1 matches none of the statuses that getBestValue ranks, and findFieldOfType
        // treats -1 as a fallback request, so it never selects on that value.
        status = -1;
        pageIndex = 0;
        attributes = new HashMap();
        extraList = new ArrayList();
        flagCount = 0;
    }
}
