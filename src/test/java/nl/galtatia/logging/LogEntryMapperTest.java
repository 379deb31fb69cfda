/*
 * Checks that LogEntryMapper turns a driving licence DG11 into Dg11Details that hold only presence
 * flags and whether the BSN passes the eleven-proof check. The tlv helper writes simple elements.
 * The test wraps two of them in a 0x6D file, parses it as a Dg11File and compares the whole result
 * with an expected Dg11Details.
 */
package nl.galtatia.logging;

import static org.junit.Assert.assertEquals;

import edl.Dg11File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import mrtd.dg.Dg11Details;
import org.junit.Test;

/** J18: a driving licence's DG11 projected into the log as presence flags and a BSN check. */
public class LogEntryMapperTest {

    /**
     * Writes the tag, a one-byte length and the value, so each value must stay under 128 bytes to
     * be read as a short-form BER length.
     */
    private static void tlv(ByteArrayOutputStream out, int tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(tag);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    @Test
    public void dg11GivesPresenceAndElevenProof() throws Exception {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // 123456782 passes the eleven-proof check: weights 9 down to 2 on the first eight digits
        // and −1 on the last give 9+16+21+24+25+24+21+16−2 = 154, which is 14 × 11.
        tlv(content, 0x80, "123456782");
        tlv(content, 0x87, "Utrecht");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(0x6D);
        // The outer length is also one byte: 2+9 for the BSN element plus 2+7 for the place of
        // birth gives 20.
        file.write(content.size());
        content.writeTo(file);

        Dg11Details details = (Dg11Details) LogEntryMapper.getInstance()
                .mapDetails(new Dg11File(new ByteArrayInputStream(file.toByteArray()))).get();

        Dg11Details expected = new Dg11Details();
        expected.setBsnPresent(true);
        expected.setBsnIsElevenProof(true);
        expected.setPlaceOfBirthPresent(true);
        // Fields that were not written must come out false, not null, because equals compares the
        // complete set of flags.
        expected.setNationalityPresent(false);
        expected.setGenderPresent(false);
        expected.setNameGBAPresent(false);
        expected.setFirstNameGBAExists(false);
        expected.setFirstNameICAOPresent(false);
        assertEquals(expected, details);
    }
}
