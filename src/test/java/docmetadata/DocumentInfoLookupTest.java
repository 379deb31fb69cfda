package docmetadata;

import static org.junit.Assert.assertEquals;
import static http.TestConnector.await;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.document.MrtdSessionManager;
import connector.MrtdConnector;
import connectorserver.ConnectorServer;
import http.TestConnector;

import metadatadb.AccessControlLimitationType;
import metadatadb.NfcReadLocation;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The document metadata lookup: for a client-only session assets/metadata.enc decrypted under the
 * device key, the document version chosen by the date of expiry; for a client-server session the
 * connector's database.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentInfoLookupTest {

    @Test
    public void passportVersionIsChosenByItsDateOfExpiry() {
        // A one-element array lets the lambda store the result; the assertions read it straight
        // after the call without waiting, so this test relies on the callback having run before
        // queryIcaoDocument returns.
        DocumentLookupResult[] found = new DocumentLookupResult[1];
        // Birth and expiry are six-digit YYMMDD strings; the expected access control and NFC
        // location depend on the document version that the expiry 350101 selects.
        new DocumentInfoLookup(RuntimeEnvironment.getApplication(), new ReadIDSession())
                .queryIcaoDocument("p<", "uto", "650310", "350101", result -> found[0] = (DocumentLookupResult) result);

        assertEquals(DocumentMetadata.Source.CLIENT, found[0].getSource());
        assertEquals(AccessControlLimitationType.NO_BAC, found[0].getMetadata().getAccessControlLimitation());
        assertEquals(NfcReadLocation.PASSPORT_FRONT_LOW, found[0].getMetadata().getNfcReadLocation());
    }

    @Test
    public void clientServerSessionAsksTheConnectorAndReadsItsDatabase() throws Exception {
        ConnectorServer server = TestConnector.standIn();
        try {
            // The key is "icao" followed by the query's four arguments joined by "|", so the
            // lookup below hits this entry. The value's second line is a semicolon-separated
            // record whose seventh field, NO_PACE, is what the final assertion checks.
            server.documentMetadata.put("icao|P<|NLD|650310|310309",
                    "1765843200000\nICAO;P<;NLD;;UNSUPPORTED;;NO_PACE;;false;false\n".getBytes(StandardCharsets.UTF_8));
            MrtdConnector connector = TestConnector.connector(server.url());
            // The success and failure callbacks both set the same reference, so await returns
            // whichever arrives; if start reported a failure, the cast to ReadIDSession throws.
            AtomicReference<Object> session = new AtomicReference<>();
            new MrtdSessionManager(connector).start(RuntimeEnvironment.getApplication(), session::set, session::set);

            // The answer comes back asynchronously from the connector, so await polls every 50 ms
            // for up to 200 rounds, idling the main looper each time.
            AtomicReference<Object> found = new AtomicReference<>();
            new DocumentInfoLookup(RuntimeEnvironment.getApplication(), (ReadIDSession) await(session))
                    .queryIcaoDocument("P<", "NLD", "650310", "310309", found::set);
            DocumentLookupResult result = (DocumentLookupResult) await(found);

            assertEquals(DocumentMetadata.Source.SERVER, result.getSource());
            assertEquals(AccessControlLimitationType.NO_PACE, result.getMetadata().getAccessControlLimitation());
        } finally {
            server.stop();
        }
    }
}
