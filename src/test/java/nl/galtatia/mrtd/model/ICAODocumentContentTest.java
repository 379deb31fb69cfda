/*
 * Checks that copy() of an ICAODocumentContent built with the builder returns an object that is
 * equal to the original, has the same hash code and reports document type ICAO_MRTD. The copy must
 * also hold its own list of data group numbers, so growing the copy's list leaves the original's
 * unchanged.
 */
package nl.galtatia.mrtd.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** J10: interpreted chip content, and the copy a session hands out. */
public class ICAODocumentContentTest {

    @Test
    public void copyIsEqualAndSharesNoLists() {
        ICAODocumentContent content = new ICAODocumentContentBuilder()
                .withDocumentNumber("SPECI2014")
                .withDataGroupNumbers(new ArrayList<>(Arrays.asList(1, 2, 14)))
                .withPrimaryIdentifier("ERIKSSON")
                .withDateOfIssue("20140101")
                .withOtherName("ANNA")
                .withDocumentCode("P")
                .build();

        ICAODocumentContent copy = (ICAODocumentContent) content.copy();

        assertEquals(content, copy);
        assertEquals(content.hashCode(), copy.hashCode());
        assertEquals(DocumentType.ICAO_MRTD, copy.getDocumentType());
        assertNotSame(content.getDataGroupNumbers(), copy.getDataGroupNumbers());
        // If the lists were shared, 15 would also appear in the original's list and the assertion
        // below would fail.
        copy.getDataGroupNumbers().add(15);
        assertEquals(Arrays.asList(1, 2, 14), content.getDataGroupNumbers());
    }
}
