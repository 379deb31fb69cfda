/*
 * Holds the layout's field groups; sortFields reorders fields in place by FieldGroup.type.
 */
package app.docreader.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FieldSet {
    public List fields;
    public List fieldsByType;
    public int startIndex;
    public int endIndex;
    public int sortOrder;

    public FieldSet() {
        sortOrder = 2;
        fields = new ArrayList();
        fieldsByType = new ArrayList();
    }

    /**
     * Integer.compareTo avoids the overflow that subtracting extreme types could cause, and
     * Collections.sort is stable, so equal types keep their order. Every element must be a
     * FieldGroup, or the cast throws ClassCastException.
     */
    public void sortFields(final boolean descending) {
        Collections.sort(fields, new Comparator() {
            public int compareByType(FieldGroup f1, FieldGroup f2) {
                if (descending)
                    return Integer.valueOf(f2.type).compareTo(f1.type);

                return Integer.valueOf(f1.type).compareTo(f2.type);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByType((FieldGroup) o1, (FieldGroup) o2);
            }
        });
    }
}
