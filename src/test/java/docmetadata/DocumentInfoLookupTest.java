package docmetadata;

import static org.junit.Assert.assertEquals;

import metadatadb.AccessControlLimitationType;
import metadatadb.NfcReadLocation;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The document metadata lookup of a client-only session: assets/metadata.enc decrypted under the
 * device key, the document version chosen by the date of expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentInfoLookupTest {

    @Test
    public void passportVersionIsChosenByItsDateOfExpiry() {
        DocumentLookupResult[] found = new DocumentLookupResult[1];
        new DocumentInfoLookup(RuntimeEnvironment.getApplication(), new ReadIDSession())
                .queryIcaoDocument("p<", "uto", "650310", "350101", result -> found[0] = (DocumentLookupResult) result);

        assertEquals(DocumentMetadata.Source.CLIENT, found[0].getSource());
        assertEquals(AccessControlLimitationType.NO_BAC, found[0].getMetadata().getAccessControlLimitation());
        assertEquals(NfcReadLocation.PASSPORT_FRONT_LOW, found[0].getMetadata().getNfcReadLocation());
    }
}
