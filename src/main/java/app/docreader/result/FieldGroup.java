/*
 * Groups the candidate values of one field. DocumentResult.findGroup selects groups by type and
 * subType, getBestValue ranks a group's values by status, and getName maps type to display text
 * through CodeStringMapper.
 */
package app.docreader.result;

import android.content.Context;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import app.text.CodeStringMapper;

public class FieldGroup {
    public int page;
    public int type;
    public int subType;

    // group name
    public String name;
    public int flags;

    public List fieldValues;

    public List extraValues;

    public int typeCode;
    public List children;

    /**
     * The lists start empty, so callers can iterate them without null checks.
     */
    public FieldGroup() {
        type = 0;
        subType = 0;
        fieldValues = new ArrayList();

        extraValues = new ArrayList();
        children = new ArrayList();
        flags = 0;
    }

    public String getName(Context context) {
        return CodeStringMapper.getStringForCode(context, type);
    }

    /**
     * Returns the first status 3 value at once. Otherwise it keeps the last value of the
     * highest-ranked status seen, or null if none of the four statuses appear. Example: statuses
     * [17, 18, 17, 102] take 17, replace it with 18, keep 18 at the second 17, and end on 102.
     */
    public FieldValue getBestValue() {
        FieldValue result = null;

        try {
            // priority by status: 3, then 102, then 18, then 17
            for (Object value : fieldValues) {
                FieldValue fieldValue = (FieldValue) value;

                switch (fieldValue.status) {
                    case 3:
                        return fieldValue;      // top-priority value found
                    case 102:
                        result = fieldValue;
                        break;
                    case 18:
                        if (result != null && result.status == 102)
                            break;
                        result = fieldValue;
                        break;
                    case 17:
                        if (result != null
                                && (result.status == 102
                                || result.status == 18))
                            break;

                        result = fieldValue;        // take
                        break;
                    default:
                        break;
                }
            }
        } catch (ConcurrentModificationException ignored) {

        }

        return result;
    }

}
