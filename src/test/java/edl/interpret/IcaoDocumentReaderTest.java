/*
 * Checks that IcaoDocumentReader merges a JMRTD DG1, built from a TD3 MRZ, with a DG11 of
 * additional personal details into ICAODocumentContent. The first test shows the YYMMDD dates of
 * the MRZ turned into dd.MM.yyyy. It also shows the DG11 personal number and place of birth
 * carried over. The second shows that a DG11 full name, when present, supplies the secondary
 * identifier in place of the MRZ's.
 */
package edl.interpret;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import net.sf.scuba.data.Gender;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.Test;

public class IcaoDocumentReaderTest {

    @Test
    public void interpretsMrzAndAdditionalPersonalDetails() {
        // Arguments in order: document code, issuing state, primary identifier, secondary
        // identifier, document number, nationality, birth, gender, expiry, optional data.
        MRZInfo mrz = MRZInfo.createTD3MRZInfo("P<", "NLD", "DE BRUIJN", "WILLEKE LISELOTTE", "SPECI2021", "NLD",
                "650310", Gender.FEMALE, "310309", "999999990");
        // DG11 takes its fields by position; only the personal number, full date of birth and
        // place of birth are filled, with nulls and empty lists for the rest.
        DG11File dg11 = new DG11File(null, Collections.<String>emptyList(), "123456782", "19650310",
                Arrays.asList("SPECIMEN", "CITY"), Collections.<String>emptyList(), null, null, null, null, null,
                Collections.<String>emptyList(), null);

        ICAODocumentContent content = new IcaoDocumentReader().setDg1(new DG1File(mrz)).setDg11(dg11).build();

        assertEquals("DE BRUIJN", content.getPrimaryIdentifier());
        assertEquals("WILLEKE LISELOTTE", content.getSecondaryIdentifier());
        assertEquals("10.03.1965", content.getInterpretedDateOfBirth());
        // The two-digit years resolve to 1965 for birth (650310) and 2031 for expiry (310309).
        assertEquals("09.03.2031", content.getInterpretedDateOfExpiry());
        // The TD3 optional data field is 14 characters, so the 9-character value comes back padded
        // with five '<'.
        assertEquals("999999990<<<<<", content.getOptionalData());
        assertEquals("123456782", content.getPersonalNumber());
        assertEquals(Arrays.asList("SPECIMEN", "CITY"), content.getPlaceOfBirth());
    }

    @Test
    public void fullNameFromDg11ReplacesTheMrzIdentifiers() {
        MRZInfo mrz = MRZInfo.createTD3MRZInfo("P<", "NLD", "DE BRUIJN", "WILLEKE LISELOTTE", "SPECI2021", "NLD",
                "650310", Gender.FEMALE, "310309", "999999990");
        // In this name "<<" separates the primary from the secondary identifier, and "<" separates
        // words within each.
        DG11File dg11 = new DG11File("DE<BRUIJN<<WILLEKE<LISELOTTE<MARIA", Collections.<String>emptyList(), null, (String) null,
                Collections.<String>emptyList(), Collections.<String>emptyList(), null, null, null, null, null,
                Collections.<String>emptyList(), null);

        ICAODocumentContent content = new IcaoDocumentReader().setDg1(new DG1File(mrz)).setDg11(dg11).build();

        assertEquals("DE BRUIJN", content.getPrimaryIdentifier());
        // The primary identifier stays DE BRUIJN, while the secondary gains MARIA, which only the
        // DG11 name holds.
        assertEquals("WILLEKE LISELOTTE MARIA", content.getSecondaryIdentifier());
    }
}
