/*
 * Builds a driving licence DG1 and DG11 in BER-TLV with the EdlFiles helpers and checks the fields
 * EdlDocumentInterpreter derives from them. Dates held as four packed bytes, such as 10 03 19 65
 * for birth, come out as dd.MM.yyyy, here 10.03.1965. The category record's text dates come out in
 * the same form.
 */
package edl.interpret;

import static edl.interpret.EdlFiles.file;
import static edl.interpret.EdlFiles.tlv;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import edl.Dg11File;
import edl.Dg1File;
import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import org.junit.Test;

public class EdlDocumentInterpreterTest {

    @Test
    public void interpretsHolderCategoriesAndNationalData() throws Exception {
        ByteArrayOutputStream dg1 = EdlFiles.holder();
        ByteArrayOutputStream categories = new ByteArrayOutputStream();
        // The category record is semicolon-separated: category B, issue 01022021, expiry 01022031,
        // then empty fields.
        tlv(categories, 0x87, "B;01022021;01022031;;;".getBytes(StandardCharsets.US_ASCII));
        // tlv writes the length as a single byte, so this nesting only holds while each value
        // stays shorter than 128 bytes.
        tlv(dg1, 0x7F63, categories.toByteArray());
        ByteArrayOutputStream dg11 = new ByteArrayOutputStream();
        tlv(dg11, 0x80, "123456782".getBytes(StandardCharsets.US_ASCII));

        // Each file gets its outer tag here, 61 for DG1 and 6D for DG11, before Dg1File and
        // Dg11File parse it.
        EDLDocumentContent content = new EdlDocumentInterpreter()
                .setDg1(new Dg1File(new ByteArrayInputStream(file(0x61, dg1.toByteArray()))))
                .setDg11(new Dg11File(new ByteArrayInputStream(file(0x6D, dg11.toByteArray()))))
                .build();

        assertEquals("DE BRUIJN", content.getPrimaryIdentifier());
        assertEquals("10.03.1965", content.getInterpretedDateOfBirth());
        // The expiry 01.02.2031 matches both the holder's 5F0B bytes 01 02 20 31 and the
        // category's expiry.
        assertEquals("01.02.2031", content.getInterpretedDateOfExpiry());
        assertEquals("5123456789", content.getDocumentNumber());
        assertEquals("123456782", content.getPersonalNumber());
        CategoryInfo category = content.getCategories().get(0);
        assertEquals("01.02.2021", category.getInterpretedDateOfIssue());
    }
}
