/*
 * Checks that DeviceLocationQuery asks a session that is a MetadataRetriever for the antenna
 * location, maps the server's index to a DeviceNFCLocation and passes null through when the server
 * has none. ServerSession answers synchronously, so results fill in call order. A plain
 * ReadIDSession cannot be queried.
 */
package nl.galtatia.nfclocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;
import connector.MetadataRetriever;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.Test;

/** J19: the phone's NFC antenna location as the connector server numbers it. */
public class DeviceLocationQueryTest {

    /** A session whose server knows location 8 for one model and nothing for others. */
    static class ServerSession extends ReadIDSession implements MetadataRetriever {
        @Override
        public void retrieveNFCLocation(String manufacturer, String deviceModel, SuccessCallback ok, ErrorCallback error) {
            // Answers at once on the calling thread: index 8 for SM-X and null for every other
            // model.
            ok.onSuccess("SM-X".equals(deviceModel) ? Integer.valueOf(8) : null);
        }

        /**
         * This body and the next never call back; only the location lookup is exercised here.
         */
        @Override
        public void getIcaoDocumentMetadata(String code, String country, String primary, String secondary,
                SuccessCallback ok, ErrorCallback error) {
        }

        @Override
        public void getDocumentMetadata(String code, String country, String version, SuccessCallback ok,
                ErrorCallback error) {
        }
    }

    @Test
    public void serverIndexBecomesLocation() {
        List<Object> results = new ArrayList<>();
        DeviceLocationQuery query = new DeviceLocationQuery(new ServerSession());

        // The error callback throws, so any reported error fails the test.
        query.getNFCLocation("SAMSUNG", "SM-X", results::add, e -> { throw new AssertionError(e); });
        query.getNFCLocation("SAMSUNG", "SM-Y", results::add, e -> { throw new AssertionError(e); });

        // Server index 8 comes back as BACK_MIDDLE.
        assertEquals(DeviceNFCLocation.BACK_MIDDLE, results.get(0));
        assertEquals(null, results.get(1));
        // A session that is not a MetadataRetriever makes canQuery false.
        assertFalse(new DeviceLocationQuery(new ReadIDSession()).canQuery());
    }
}
