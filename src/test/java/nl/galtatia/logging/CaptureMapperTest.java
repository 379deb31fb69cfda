/*
 * Checks that CaptureMapper turns an OCR session's MRZ text into an MrzOcrResult of counts, flags
 * and a few short fields, not the text itself. One test feeds a two-line passport MRZ typed TD3.
 * The other gives a single driving licence line with a null type, so its fields must be taken by
 * character position.
 */
package nl.galtatia.logging;

import static org.junit.Assert.assertEquals;

import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.VIZOCRSession;
import org.junit.Test;

/** J18: the MRZ that OCR read, projected into the log without its personal data. */
public class CaptureMapperTest {

    @Test
    public void passportMrzGivesFieldStatistics() {
        // Two lines of 44 characters joined by a newline give the line count 2 and line length 44
        // asserted below.
        String mrz = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\n"
                + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

        MrzOcrResult result = (MrzOcrResult) CaptureMapper.getInstance()
                .convertOcrSession(new VIZOCRSession(MRZType.TD3, mrz)).get();

        assertEquals(Integer.valueOf(2), result.getMrzLineCount());
        assertEquals(Integer.valueOf(44), result.getMrzLineLength());
        assertEquals("TD3", result.getDocumentType());
        // Only the two-digit year of the birth date 740812 on line two is kept, not the full date.
        assertEquals("74", result.getYearOfBirth());
        assertEquals("UTO", result.getIssuingStateOrOrganization());
        // The issuing state UTO on line one equals the nationality UTO on line two, so the flag is
        // true.
        assertEquals(Boolean.TRUE, result.getIssuingStateOrOrganizationEqualsNationality());
        // 8 matches the eight letters of the primary identifier before the << separator on line
        // one.
        assertEquals(Integer.valueOf(8), result.getPrimaryIdentifierCount());
        assertEquals(Boolean.TRUE, result.getGenderPresent());
    }

    @Test
    public void drivingLicenceLineIsReadByPosition() {
        // With no MRZ type the line is read by position: characters 0–1 give D1, 2–4 give NLD, and
        // character 5 gives version 1.
        MrzOcrResult result = (MrzOcrResult) CaptureMapper.getInstance()
                .convertOcrSession(new VIZOCRSession(null, "D1NLD15094962111659VW87XK5E4R1")).get();

        assertEquals("NLD", result.getIssuingStateOrOrganization());
        assertEquals("1", result.getDocumentVersion());
        assertEquals("D1", result.getDocumentCode());
    }
}
