/*
 * Parses a driving-licence COM and DG1 through DocumentFileReader, checking the data groups COM
 * lists, one file tag and the last name in DG1.
 */
package passport.auth;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import app.passport.DocumentStandard;
import org.junit.Test;

public class DocumentFileReaderTest {

    @Test
    public void drivingLicenceComListsDataGroupsAndTheirFiles() throws Exception {
        // Inside tag 0x60 of length 12: 5F01 with four version characters, then 5C listing tags
        // 61, 75 and 6E, expected below as data groups 1, 6 and 14.
        byte[] com = {0x60, 0x0C, 0x5F, 0x01, 0x04, '0', '1', '0', '0', 0x5C, 0x03, 0x61, 0x75, 0x6E};
        DataGroupValue parsed = DocumentFileReader.parseCom(DocumentStandard.EU_EDL, com);
        assertEquals(Arrays.asList(1, 6, 14), DocumentFileReader.getPresentDataGroups(DocumentStandard.EU_EDL, parsed.getKey()));
        assertEquals((short) 0x0006, DocumentFileReader.getFileTag(DocumentStandard.EU_EDL, 6));
        // Length 13 covers an empty 7F61, 5F04 with the four letters read back as the last name,
        // and an empty 5F06.
        byte[] dg1 = {0x61, 0x0D, 0x7F, 0x61, 0x00, 0x5F, 0x04, 0x04, 'D', 'U', 'I', 'K', 0x5F, 0x06, 0x00};
        edl.Dg1File parsedDg1 = (edl.Dg1File) DocumentFileReader.parseDataGroup(DocumentStandard.EU_EDL, 1, dg1);
        assertEquals("DUIK", parsedDg1.getDocumentInfo().getLastName());
    }
}
