/*
 * Sends session data through ReadIDSessionSerializer and DocumentFactory and back. The first test
 * drives a ClientServerNFCSession through its reader callbacks (document start, features found,
 * two data groups read, access-control result), serialises it and parses it back. The other two
 * tests parse VIZ sessions, VIZ images and library settings straight from JSON and check that each
 * value lands in its own object.
 */
package app.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import connector.Challenge;
import connector.ConnectorConfiguration;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DGsEnum;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZSession;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcSessionJsonTest {

    @Test
    public void committedNfcSessionKeepsFilteredGroupsAndParsesBack() throws Exception {
        // A minimal challenge made of eight zero bytes and a fixed session id. The first test does
        // not depend on these values.
        Challenge challenge = new Challenge() {
            public byte[] getChallenge() { return new byte[8]; }
            public String getSessionId() { return "session-1"; }
        };
        // The base URL is null. The first test only serialises and parses.
        ConnectorConfiguration connector = new ConnectorConfiguration() {
            public URL getBaseUrl() { return null; }
            public AuthType authorizationMethod() { return AuthType.ACCESSKEY; }
        };
        // Only DG1 is in the set passed as the third argument, so DG2, which is read below, must
        // be left out of the output.
        ClientServerNFCSession session = new ClientServerNFCSession(challenge, connector, Collections.singleton(DGsEnum.DG1), null);
        session.onDocumentStart(DocumentType.ICAO_MRTD);
        // Of the five flags, the first two are true. The parsed features are expected to be
        // exactly AA and BAC.
        session.onFeaturesDiscovered(true, true, false, false, false);
        // Both data groups get minimal two-byte bodies; the test only checks which group gets
        // through the filter.
        session.onDGFinished(1, new byte[]{0x61, 0x00});
        session.onDGFinished(2, new byte[]{0x75, 0x00});
        AccessControlStatus access = new AccessControlStatus();
        access.setBAC(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, null, null);
        session.setAccessControlStatus(access);

        JSONObject json = ReadIDSessionSerializer.INSTANCE.toJson((NFCSession) session);
        JSONArray files = json.getJSONArray("data");
        assertEquals(1, files.length());
        // 0x0101 is the file id expected for DG1, the only group kept.
        assertEquals(0x0101, files.getJSONObject(0).getInt("fid"));

        // Parsing the serialised JSON back must restore the document type, the features and the
        // BAC verdict.
        NFCSession parsed = DocumentFactory.INSTANCE.readNfcSession(json);
        assertEquals(DocumentType.ICAO_MRTD, parsed.getDocumentType());
        assertEquals(new HashSet<>(Arrays.asList("AA", "BAC")), parsed.getFeatures());
        assertEquals(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, parsed.getAccessControlStatus().getBAC());
    }

    /** A VIZ session keeps its front and back image apart, and a VIZ image its features beside its quality criteria. */
    @Test
    public void vizImagesKeepTheirSidesAndFeatures() throws Exception {
        ConnectorConfiguration connector = new ConnectorConfiguration() {
            // The checked MalformedURLException from the URL constructor is rethrown unchecked,
            // because this override declares no exceptions.
            public URL getBaseUrl() { try { return new URL("https://127.0.0.1/"); } catch (Exception e) { throw new IllegalStateException(e); } }
            public AuthType authorizationMethod() { return AuthType.ACCESSKEY; }
        };
        JSONObject image = new JSONObject("{\"mimeType\":\"image/jpeg\",\"width\":8,\"height\":10}");
        VIZSession session = DocumentFactory.INSTANCE.readVizSession(connector, "session-1",
                new JSONObject().put("frontImage", image).put("backImage", image));
        assertNotNull(session.getFrontImage());
        assertNotNull(session.getBackImage());

        // The front image is read from the vizFront key. Its quality criteria and its features
        // come from separate sub-objects.
        VIZImage front = DocumentFactory.INSTANCE.readVizImages(connector, "session-1", new JSONObject().put("vizFront", new JSONObject(
                "{\"qualityCriteria\":{\"noGlare\":{\"required\":true}},\"features\":{\"mrz\":{\"required\":true}}}"))).getFrontVizImage();
        assertNotNull(front.getQualityCriteria().getNoGlare());
        assertTrue(front.getFeatures().getMrz().isRequired());
    }

    /** The library's MRTD and OCR settings are read from their own objects, as the serializer writes them. */
    @Test
    public void libSettingsAreReadFromTheirConfigurationObjects() throws Exception {
        // MRTD and OCR settings sit in separate objects, and numbers come back as Integer, which
        // is why the expected values are boxed.
        Lib lib = DocumentFactory.INSTANCE.readLib(new JSONObject(
                "{\"mrtdConfiguration\":{\"AAEnabled\":true,\"NFCMinimalIsoDepTimeout\":500},\"ocrConfiguration\":{\"diligence\":2}}"));
        assertTrue(lib.getMRTDConfiguration().getAAEnabled());
        assertEquals(Integer.valueOf(500), lib.getMRTDConfiguration().getNFCMinimalIsoDepTimeout());
        assertEquals(Integer.valueOf(2), lib.getOCRConfiguration().getDiligence());
    }
}
