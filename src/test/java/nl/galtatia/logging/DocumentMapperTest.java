/*
 * Checks that DocumentMapper maps a JMRTD DG11File into a DataGroup11 whose other-names fields are
 * statistics rather than the names. These are count, total length, lowest and highest code point,
 * and flags for lowercase, non-ASCII, filler and digit characters. A flag for a full date of birth
 * is also checked.
 */
package nl.galtatia.logging;

import static org.junit.Assert.assertEquals;

import app.passport.icao.DataGroup11;
import java.util.Arrays;
import java.util.Collections;
import org.jmrtd.lds.icao.DG11File;
import org.junit.Test;

/** J18: a passport's DG11 projected into the log as character statistics, without the names. */
public class DocumentMapperTest {

    @Test
    public void otherNamesGiveCharacterStatistics() {
        // The two other names hold 10 + 3 = 13 characters: one uses capitals and a < filler, the
        // other starts with É (0xC9) followed by lowercase letters.
        DG11File dg11 = new DG11File(null, Arrays.asList("ANNA<MARIA", "\u00c9va"), "123456782", "19650310",
                Collections.<String>emptyList(), Collections.<String>emptyList(), null, null, null, null, null,
                Collections.<String>emptyList(), null);

        DataGroup11 logged = (DataGroup11) DocumentMapper.getInstance().mapDocument(dg11, null).get();

        assertEquals(Boolean.TRUE, logged.getOtherNamesPresent());
        assertEquals(Integer.valueOf(2), logged.getOtherNamesCount());
        assertEquals(Integer.valueOf(13), logged.getOtherNamesLength());
        // '<' is 0x3C, below every letter, so it is the lowest code point. É at 0xC9 is the
        // highest.
        assertEquals(Integer.valueOf('<'), logged.getOtherNamesMinCodePoint());
        assertEquals(Integer.valueOf(0xC9), logged.getOtherNamesMaxCodePoint());
        assertEquals(Boolean.TRUE, logged.getOtherNamesHasLowercase());
        assertEquals(Boolean.TRUE, logged.getOtherNamesHasNonAscii());
        assertEquals(Boolean.TRUE, logged.getOtherNamesHasFillerChars());
        assertEquals(Boolean.FALSE, logged.getOtherNamesHasDigits());
        // The eight-digit date 19650310 counts as a full date of birth.
        assertEquals(Boolean.TRUE, logged.getHasFullDateOfBirth());
    }
}
