/*
 * Drives complete chip reads through MRTDManager under Robolectric. read builds an MRTDReadRequest
 * from document metadata and an access key, waits for it, starts the read, then dispatches a tag
 * whose IsoDep the ChipIsoDep shadow routes to a card service. A reflection proxy records each
 * MRTDProgressCallback call in calls, and a latch releases on onDocumentFinished. The tests
 * inspect those arguments and the shared ReadIDSession for four cases: a passport with the right
 * key, one with the wrong BAC key, a driving licence with a BAP key, and a read in a connector
 * session whose analytics must reach the ConnectorServer.
 */
package nl.galtatia.nfcjmrtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

import chipcard.ChipIsoDep;
import app.document.MrtdSessionManager;
import appserver.AppServer;
import bap.BapKey;
import chipcard.StandInPassportChip;
import connector.MrtdConnector;
import connectorserver.ConnectorServer;
import edl.interpret.EdlFiles;
import http.HttpRequest;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.data.Gender;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import passport.NfcStateStore;
import passport.auth.ReadState;

/**
 * Chip reads as the app starts them: the request built from the MRZ (with the document metadata
 * from assets/metadata.enc), MRTDManager in reader mode, and a tag whose IsoDep reaches the chip
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChipIsoDep.class)
public class MRTDManagerTest {

    /**
     * MRZ for StandInPassportChip. The BAC keys in read use the birth date 650310 and expiry date
     * 310309 given here, with a document number chosen per test.
     */
    private static final MRZInfo MRZ = MRZInfo.createTD3MRZInfo("P<", "NLD", "DE BRUIJN", "WILLEKE LISELOTTE",
            "SPECI2021", "NLD", "650310", Gender.FEMALE, "310309", "999999990");

    /**
     * Not final: the connector test replaces it with the session the connector started, so the
     * read runs inside that session.
     */
    private ReadIDSession session = new ReadIDSession();
    /**
     * Filled by the proxy while the test thread reads it, hence a concurrent map. A method called
     * more than once keeps only its latest arguments.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, and idles the main looper each round so
     * work posted there can run and set the outcome. It returns null if nothing arrives in time.
     */
    private static Object await(AtomicReference<Object> outcome) throws InterruptedException {
        for (int i = 0; i < 200 && outcome.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    /**
     * Puts an 8×10 JPEG face on the passport chip and reads it with a BAC key from the given
     * document number. Any number other than SPECI2021 makes the key wrong.
     */
    private void read(String documentNumber) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        read(new StandInPassportChip(MRZ, jpeg.toByteArray(), 8, 10), builder -> builder.withICAOMRZData("P<", "NLD", "650310", "310309"),
                MRTDManager.newBACKey(documentNumber, "650310", "310309"));
    }

    private void read(CardService chip, UnaryOperator<MRTDReadRequestBuilder> document, AccessKeySpec key) throws Exception {
        // Robolectric reports no NFC by default, so both the adapter hardware and the package
        // feature are switched on before the activity is built.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only a session without an NFCSession gets an id and a new NFCSession here, so a session
        // already started by the connector keeps its own.
        if (session.getNFCSession() == null) {
            session.setSessionId("session-1");
            session.setNFCSession(new NFCSession());
        }
        AtomicReference<Object> request = new AtomicReference<>();
        // build delivers the request through a callback; request::set captures it and await picks
        // it up below.
        document.apply(new MRTDReadRequestBuilder(activity)).build(session, key, request::set);

        CountDownLatch finished = new CountDownLatch(1);
        MRTDProgressCallback callback = (MRTDProgressCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MRTDProgressCallback.class}, (proxy, method, args) -> {
                    // Object methods are answered directly and never recorded, so the proxy can be
                    // stored and compared: equals is identity and hashCode is constant.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "callback";
                    }
                    calls.put(method.getName(), args);
                    // The latch is released when the read reports its end.
                    if (method.getName().equals("onDocumentFinished")) {
                        finished.countDown();
                    }
                    return null;
                });
        MRTDManager.readDocument(activity, (MRTDReadRequest) await(request), callback);

        // place wraps the chip in a tag that ChipIsoDep serves. Dispatching it hands the tag to
        // the read started above.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(ChipIsoDep.place(chip));
        // Fails the test if the read has not finished within sixty seconds.
        assertTrue(finished.await(60, TimeUnit.SECONDS));
    }

    @Test
    public void readsThePassportWithTheKeyFromItsMrz() throws Exception {
        read("SPECI2021");
        // The fourth argument of onDocumentFinished is the read state, and READING is the value
        // asserted for a completed read.
        assertEquals(ReadState.READING, calls.get("onDocumentFinished")[3]);
        assertEquals("DE BRUIJN", ((ICAODocumentContent) session.getDocumentContent()).getPrimaryIdentifier());
        assertTrue(session.getChip().getChipRead());
    }

    @Test
    public void wrongMrzIsDeniedButKeepsTheProtocolForTheRetry() throws Exception {
        // SPECI2022 differs from the MRZ's document number, so the derived BAC key cannot open the
        // chip.
        read("SPECI2022");
        AccessControlStatus access = (AccessControlStatus) calls.get("onAccessControlFinished")[2];
        assertEquals(AccessControlStatus.Verdict.PRESENT_FAILED, access.getBAC());
        assertEquals(AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, access.getBACReason());
        // A wrong key is a credential fault, not a protocol failure, so access is not marked
        // failed and a retry may use BAC again.
        assertFalse(NfcStateStore.INSTANCE.hasFailedAccess(session));
    }

    @Test
    public void readsTheDrivingLicenceWithTheKeyFromItsScanningArea() throws Exception {
        byte[] dg1 = EdlFiles.file(0x61, EdlFiles.holder().toByteArray());
        // DG11 with one element: tag 0x80, length 1, value '7'.
        byte[] dg11 = {0x6D, 0x03, (byte) 0x80, 0x01, '7'};
        Map<Short, byte[]> files = EdlFiles.chipFiles(dg1, dg11);
        // The same scanning-area string keys the chip through BapKey and builds the BAP key for
        // the read, so the two keys match.
        String sai = "D1NLD15123456789012345678";
        byte[] edlAid = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x48, 0x02, 0x00};

        read(new StandInPassportChip(edlAid, new BapKey(sai).getKey(), files), builder -> builder.withEDLMRZData("D1", "NLD", "1"),
                MRTDManager.newBAPKey(sai));

        assertEquals(ReadState.READING, calls.get("onDocumentFinished")[3]);
        assertEquals("DE BRUIJN", ((EDLDocumentContent) session.getDocumentContent()).getPrimaryIdentifier());
    }

    @Test
    public void readInAConnectorSessionPostsItsAnalyticsToTheConnector() throws Exception {
        // The client trusts this TLS server only after root.crt is added to HttpRequest's
        // certificates on the next line.
        ConnectorServer server = new ConnectorServer(Paths.get("stubs/appserver/server.p12"), AppServer.KEY_STORE_PASSWORD, "key");
        try {
            HttpRequest.Companion.addCertificates(new FileInputStream("src/main/res/raw/root.crt"));
            MrtdConnector connector = new MrtdConnector();
            connector.setServerUrl(new URL(server.url()));
            connector.setAccessKey("key");
            AtomicReference<Object> started = new AtomicReference<>();
            // Success and error both go to started, so await returns whichever comes first, and
            // the cast fails if it was an error.
            new MrtdSessionManager(connector).start(RuntimeEnvironment.getApplication(), started::set, started::set);
            session = (ReadIDSession) await(started);

            read("SPECI2021");

            List<String> analytics = server.sessions.get(session.getSessionId()).analytics;
            // The analytics post can land after the read finishes, so this polls for up to about
            // ten seconds for one containing chipRead true.
            for (int i = 0; i < 200 && analytics.stream().noneMatch(posted -> posted.contains("\"chipRead\":true")); i++) {
                Thread.sleep(50);
            }
            assertTrue(analytics.stream().anyMatch(posted -> posted.contains("\"chipRead\":true")));
        } finally {
            server.stop();
        }
    }
}
