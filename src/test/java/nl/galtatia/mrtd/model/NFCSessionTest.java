/*
 * Checks how NFCSession stores chip files during a read. Each finished SOD pair and data group is
 * kept under a file id that depends on the document type. A group reported failed is not stored
 * even if it finishes later. A copy keeps its list after the session starts a new document. fids
 * collects the stored ids in order for comparison.
 */
package nl.galtatia.mrtd.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;

/** J14: the chip files a read leaves in the session, which the commit sends to the server. */
public class NFCSessionTest {

    private static short[] fids(NFCSession session) {
        short[] fids = new short[session.getData().size()];
        for (int i = 0; i < fids.length; i++) {
            fids[i] = session.getData().get(i).getFid();
        }
        return fids;
    }

    @Test
    public void readKeepsCompleteFilesUnderTheirFileIds() {
        NFCSession session = new NFCSession();
        session.onDocumentStart(DocumentType.ICAO_MRTD);
        // For an ICAO document these two arrays are stored under 0x011D and 0x011E; for EU_EDL
        // further down, under 0x001D and 0x001E.
        session.onSODFinished(new byte[] {0x77}, new byte[] {0x60});
        session.onDGFinished(1, new byte[] {0x61});
        // After this failure, the expected ids for the copy hold no 0x0102, even though DG2
        // finishes on the next line.
        session.onDGFailed(2);
        session.onDGFinished(2, new byte[] {0x75});
        // The three true flags give the three feature names asserted below.
        session.onFeaturesDiscovered(true, true, false, false, true);

        // The copy is taken before the restart, and it must keep its three files while the new
        // document start leaves the session with only the EU_EDL pair.
        NFCSession copy = session.copy();
        session.onDocumentStart(DocumentType.EU_EDL);
        session.onSODFinished(new byte[] {0x77}, new byte[] {0x60});

        assertArrayEquals(new short[] {0x011D, 0x011E, 0x0101}, fids(copy));
        assertEquals(new LinkedHashSet<>(Arrays.asList("AA", "BAC", "PACE")), copy.getFeatures());
        assertArrayEquals(new short[] {0x001D, 0x001E}, fids(session));
    }
}
