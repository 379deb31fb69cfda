/*
 * Drives the chip-reading pages that WrNfcFactory builds, inside a Robolectric TestHost. NFC is
 * reported present and enabled, and the session carries reader settings. Tests without a connector
 * use an unreachable chip-service address and check the dialogs and error pages that follow. Other
 * tests start a ConnectorServer and an HttpServer for the journey, wait for the page's read
 * session, and lay a StandInPassportChip on the shadowed NfcAdapter. They then check what the
 * connector committed and what the journey received. The step callback's answer is captured in
 * result, and closeHost stops both servers and destroys the host after each test.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import chipcard.ChipIsoDep;
import chipcard.StandInPassportChip;
import com.solvenix.wrcore.restapi.RestClient;
import com.sun.net.httpserver.HttpServer;
import connectorserver.ConnectorServer;
import http.HttpRequest;
import net.sf.scuba.data.Gender;
import org.jmrtd.BACKey;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.protocol.BACProtocol;

import app.ui2.BaseFragment;
import app.ui2.TestHost;
import docreader.error.ErrorCode;

/** The chip-reading pages as the journey's Nfc (200) and Nfc2 (202) steps open them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChipIsoDep.class)
public class ChipReaderPagesTest {

    /** What the journey's step heard last: onResult(finishAtEnd). */
    private volatile Boolean result;

    /**
     * Records only onResult's flag; onStatus is left empty because no test checks read status.
     */
    private final WrNfcFactory.ReaderCallback stepCallback = new WrNfcFactory.ReaderCallback() {
        @Override
        public void onResult(boolean finishAtEnd) {
            // Written on whichever thread calls back, which is why result is volatile and tests
            // poll it through awaitOrTimeOut.
            result = finishAtEnd;
        }

        @Override
        public void onStatus(boolean readSucceeded, boolean frontFacing) {
        }
    };

    /**
     * Kept so that closeHost can drive the same activity through to destroy.
     */
    private ActivityController<TestHost> controller;
    /**
     * Stays null unless readOnFirstPage ran, and closeHost checks for that before stopping it.
     */
    private ConnectorServer connector;
    private HttpServer journey;
    /** What reached the journey's server: each request's path and body. */
    private final List<String> submissions = new CopyOnWriteArrayList<>();

    /** The journey's server, as far as the pages submit to it. */
    private void startJourneyServer() throws java.io.IOException {
        // Port 0 lets the system pick a free loopback port, which is read back when the service
        // URL is built.
        journey = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so any journey call the pages make is recorded.
        journey.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Records the path, a space and the body, the same shape the tests match with
                // "/v5/NFC.svc/t-1 ".
                submissions.add(exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The content length of 2 is the byte count of the "{}" body written next.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        journey.start();
        // Points RestClient at this server, so the pages' journey requests land in submissions.
        RestClient.setServiceUrl("http://127.0.0.1:" + journey.getAddress().getPort() + "/");
    }

    /** The journey host, with NFC on and the journey's chip settings. */
    private TestHost host(int readerTool) {
        // Marks the device as having NFC before the activity is built, since the pages check for
        // the feature.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Loads AllowSkipNFCNotEnabled as true into the ConfigManager singleton, in the shape of a
        // journey context's Configs list.
        ConfigManager.getInstance().load(new Gson().fromJson("{\"Configs\":[{\"Key\":\"AllowSkipNFCNotEnabled\",\"Value\":true}]}",
                UserJourneyApi.UserJourneyContext.class).Configs);
        controller = Robolectric.buildActivity(TestHost.class).setup();
        TestHost host = controller.get();
        // NFC starts enabled; nfcTurnedOffOffersItsSettings turns it off again after this returns.
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(true);
        IdvSession session = host.getState();
        // 1 is used with NfcType.NFC_1 on page 200 and 2 with NFC_2 on page 202, matching the
        // pages each test opens.
        session.deviceInfo.NFCReaderTool = readerTool;
        session.deviceInfo.NFC = new ApplicationConfigApi.NfcConfig();
        // lastTimedOutAttemptIsSkipped advances the clock 31 seconds, one more than this value, to
        // force a timeout.
        session.deviceInfo.NFC.NfcTimeOut = 30;
        // Three attempts by default; the timeout test lowers this to 1 so its first timeout is
        // already the last attempt.
        session.deviceInfo.NFC.NfcRetries = 3;
        session.deviceInfo.NFC.NfcOptional = true;
        session.deviceInfo.NFC.EnableEACCA = false;
        // A loopback port that the tests expect no connector on, so opening a page meets an
        // unreachable chip service unless readOnFirstPage replaces this.
        session.deviceInfo.NFC.NfcServerUrl = "https://127.0.0.1:1/";
        return host;
    }

    /**
     * The fragment navigator keeps the first live host's fragments, and the dialog helper the last
     * information alert: each test's host ends with it, its alerts closed.
     */
    @After
    public void closeHost() {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        // Walks the activity through pause, stop and destroy in lifecycle order, so its fragments
        // are torn down before the next test builds a host.
        controller.pause().stop().destroy();
        // The journey server runs only in the tests that started it.
        if (journey != null) {
            journey.stop(0);
        }
        if (connector != null) {
            connector.stop();
        }
    }

    /**
     * Builds the page for the given reader type around stepCallback and shows it under
     * PageNames.pageName(page). That name is the tag the tests later use with findFragmentByTag.
     * The idle runs the pending transaction, so getView is non-null on return.
     */
    private BaseFragment open(TestHost host, WrNfcFactory.NfcType type, int page) throws InterruptedException {
        BaseFragment fragment = WrNfcFactory.start(type, host, host.getState(), stepCallback);
        host.getFragmentHelper().showFragment(fragment, page, PageNames.pageName(page), false);
        TestHost.idle();
        return fragment;
    }

    /**
     * A check that may throw, such as the reflective field read in readOnFirstPage, which can
     * throw IllegalAccessException.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most a minute (the read and the servers run on other threads). */
    private static void awaitOrTimeOut(Condition condition) throws Exception {
        // Sixty-second deadline measured on the wall clock, because the work being awaited runs on
        // real threads, not the Robolectric clock.
        long end = System.currentTimeMillis() + 60_000;
        // Returns quietly when the deadline passes; the assertion that follows is what reports the
        // failure.
        while (!condition.holds() && System.currentTimeMillis() < end) {
            TestHost.idle();
        }
    }

    @Test
    public void unreadableMrzDatesOpenTheSecondReadersErrorPage() throws Exception {
        // Reader tool 2 takes the MRZ data from primaryDocument, not from mrzInfo.
        TestHost host = host(2);
        IdvSession session = host.getState();
        session.journeyState.primaryDocument.documentNumber = "L898902C3";
        // A four-character birth date, against the six characters of the other dates used here, so
        // no access key can be built from it.
        session.journeyState.primaryDocument.dateOfBirth = "7408";
        session.journeyState.primaryDocument.expiryDate = "120415";

        BaseFragment page = open(host, WrNfcFactory.NfcType.NFC_2, 202);
        // The retry button starts the read, which fails on the dates before any chip is involved.
        page.getView().findViewById(ViewIds.retryButton).performClick();
        TestHost.idle();

        // getCardConfig returns the ErrorCode that the page recorded on the host.
        assertEquals(ErrorCode.BAC_INPUT_PARAM_NO_GOOD, host.getCardConfig());
        // Page 203, the second reader's error page, is expected to have replaced page 202.
        Fragment shown = host.getSupportFragmentManager().findFragmentByTag(PageNames.pageName(203));
        assertTrue(shown instanceof NfcRegTimeOutFragment);
        TextView heading = shown.getView().findViewById(ViewIds.titleView);
        assertEquals(host.getString(StringIds.scanErrorHeadingReg), heading.getText().toString());
    }

    @Test
    public void wrongLengthMrzDateOpensTheFirstReadersErrorPage() throws Exception {
        // Reader tool 1 reads the MRZ data from mrzInfo.
        TestHost host = host(1);
        IdvSession session = host.getState();
        session.journeyState.mrzInfo.documentNumber = "SPECI2021";
        session.journeyState.mrzInfo.dateOfBirth = "650310";
        // The expiry date has five characters instead of six.
        session.journeyState.mrzInfo.dateOfExpiry = "32022";

        BaseFragment page = open(host, WrNfcFactory.NfcType.NFC_1, 200);
        page.getView().findViewById(ViewIds.retryButton).performClick();
        TestHost.idle();

        assertEquals(ErrorCode.BAC_INPUT_PARAM_NO_GOOD, host.getCardConfig());
        // The first reader reports the same error code as the second, but on its own error page,
        // 201.
        assertTrue(host.getSupportFragmentManager().findFragmentByTag(PageNames.pageName(201)) instanceof NfcTimeOutFragment);
    }

    @Test
    public void nfcTurnedOffOffersItsSettings() throws Exception {
        TestHost host = host(1);
        // Turned off after host() enabled it, so the page finds NFC disabled when it opens.
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(false);

        open(host, WrNfcFactory.NfcType.NFC_1, 200);
        // More than one dialog can be showing, so the settings button is found by its label, not
        // by taking the latest dialog.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // The dialog's first button opens the settings.
            Button yes = ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE);
            if (yes != null && yes.getText().toString().equals(host.getString(StringIds.nfcSettingsButton))) {
                yes.performClick();
            }
        }
        TestHost.idle();

        // The click must have started an activity with the NFC settings action.
        assertEquals(Settings.ACTION_NFC_SETTINGS, Shadows.shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void unreachableChipServiceIsToldWithItsButton() throws Exception {
        TestHost host = host(1);

        // host() leaves the chip-service address unreachable, so the latest dialog after opening
        // is the session error.
        open(host, WrNfcFactory.NfcType.NFC_1, 200);
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(host.getString(StringIds.sessionErrorButton), ok.getText().toString());
    }

    /**
     * A TD3 passport MRZ whose document number and dates match what readOnFirstPage puts in the
     * session when the number passed in is "SPECI2021".
     */
    private static final MRZInfo MRZ = MRZInfo.createTD3MRZInfo("P<", "NLD", "DE BRUIJN", "WILLEKE LISELOTTE",
            "SPECI2021", "NLD", "650310", Gender.FEMALE, "310309", "999999990");

    /** The passport of MRZ, with an 8 by 10 face. */
    private static StandInPassportChip passport() throws Exception {
        // ImageIO encodes the face on the JVM, not with Android's Bitmap.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Width 8 and height 10 are passed along with the image bytes, and the submission is
        // expected to carry them as imageWidth and imageHeight.
        return new StandInPassportChip(MRZ, jpeg.toByteArray(), 8, 10);
    }

    /** Page 200 with a connector session and the journey's MRZ, started, and the chip laid on the phone. */
    private TestHost readOnFirstPage(String documentNumber, String accessControlOptions, StandInPassportChip chip) throws Exception {
        // Starts a ConnectorServer from the keystore under stubs/appserver.
        connector = new ConnectorServer(Paths.get("stubs/appserver/server.p12"), "appserver", "key");
        // Adds the root certificate from the app's raw resources to HttpRequest, for its HTTPS
        // connection to the connector.
        HttpRequest.Companion.addCertificates(new FileInputStream("src/main/res/raw/root.crt"));
        startJourneyServer();
        TestHost host = host(1);
        IdvSession session = host.getState();
        // Replaces host()'s unreachable address with this connector, using the same access key
        // string the connector was built with.
        session.deviceInfo.NFC.NfcServerUrl = connector.url();
        session.deviceInfo.NFC.NfcAccessKey = "key";
        // Turns on EAC-CA, whose verdict the first passport test checks.
        session.deviceInfo.NFC.EnableEACCA = true;
        session.journeyState.errorMessage = accessControlOptions; // the MRZ answer's AccessControlSequence, as the scan pages keep it
        session.journeyState.mrzInfo.documentCode = "P<";
        session.journeyState.mrzInfo.issuingState = "NLD";
        // Only the document number varies; a number other than the chip's makes access control
        // fail.
        session.journeyState.mrzInfo.documentNumber = documentNumber;
        session.journeyState.mrzInfo.dateOfBirth = "650310";
        session.journeyState.mrzInfo.dateOfExpiry = "310309";

        BaseFragment page = open(host, WrNfcFactory.NfcType.NFC_1, 200);
        // readIDSession is private, so reflection is used to see when the page holds a connector
        // session.
        java.lang.reflect.Field readSession = NfcReadingFragment.class.getDeclaredField("readIDSession");
        readSession.setAccessible(true);
        // Clicking retry before the session exists would read without one, as the timeout test
        // does.
        awaitOrTimeOut(() -> readSession.get(page) != null);
        page.getView().findViewById(ViewIds.retryButton).performClick();
        // The request is built off the main thread (the document's metadata) before reader mode starts.
        awaitOrTimeOut(() -> Shadows.shadowOf(NfcAdapter.getDefaultAdapter(host)).isInReaderMode());
        // ChipIsoDep.place wraps the chip in a tag, and dispatching it delivers the tag to the
        // page's reader-mode callback.
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(host)).dispatchTagDiscovered(ChipIsoDep.place(chip));
        return host;
    }

    /**
     * The committed JSON of the first connector session; it is null when nothing was committed. An
     * empty session map makes next() throw NoSuchElementException.
     */
    private JsonObject committed() {
        return connector.sessions.values().iterator().next().committed;
    }

    @Test
    public void passportReadIsAuthenticatedCommittedAndSubmitted() throws Exception {
        // No access-control option is given, so BAC is expected as the credential type.
        TestHost host = readOnFirstPage("SPECI2021", null, passport());
        awaitOrTimeOut(() -> !submissions.isEmpty());

        // Exactly one journey submission, on the NFC path for traveller "t-1", carrying the
        // document number.
        assertEquals(1, submissions.size());
        assertTrue(submissions.get(0), submissions.get(0).startsWith("/v5/NFC.svc/t-1 "));
        assertTrue(submissions.get(0), submissions.get(0).contains("SPECI2021"));
        JsonObject nfc = committed().getAsJsonObject("nfcSession");
        assertEquals("BAC", nfc.getAsJsonObject("accessControlStatus").get("credentialTypesUsed").getAsJsonArray().get(0).getAsString());
        // Chip authentication ran on the chip's key from DG14 (its id 1), active authentication on DG15's.
        JsonObject verification = nfc.getAsJsonObject("verificationStatus");
        assertEquals("AQ==", verification.getAsJsonObject("CAResult").get("keyId").getAsString());
        assertTrue(verification.getAsJsonObject("AAResult").has("response"));
        // The connector's verdicts hold at the first read: EF.SOD's hashes and signature, AA over its challenge, EAC-CA.
        for (String check : new String[]{"HT", "DS", "AA", "EACCA"}) {
            assertEquals(check, "PRESENT_SUCCEEDED", verification.get(check).getAsString());
        }
        // A successful read leaves the authentication failure count at zero.
        assertEquals(0, host.getState().journeyState.authFailureCount);
        assertTrue(submissions.get(0), submissions.get(0).contains("\"imageWidth\":\"8\",\"imageHeight\":\"10\""));
        android.widget.ProgressBar progress = host.getSupportFragmentManager().findFragmentByTag(PageNames.pageName(200))
                .getView().findViewById(ViewIds.progressBar);
        // A full bar shows that the page counted every step of the read.
        assertEquals(progress.getMax(), progress.getProgress());
        // The page tells the read went through (once the journey's answer is back); its button hands back to the journey.
        awaitOrTimeOut(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(StringIds.nfcSuccessButton), told.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // The success button reports onResult(false) to the journey's step.
        assertEquals(Boolean.FALSE, result);
    }

    @Test
    public void swappedDataGroupFailsTheHashCheck() throws Exception {
        // Another holder's DG1 under EF.SOD over this passport's own (and a DG2 with no face).
        byte[] dg2 = new DG2File(Collections.emptyList()).getEncoded();
        // The COM file, the security object, DG1 and DG2 are stored under their file ids.
        Map<Short, byte[]> files = new HashMap<>();
        files.put((short) 0x011E, new COMFile("1.7", "4.0.0", new int[]{0x61, 0x75}).getEncoded());
        // The security object hashes MRZ's DG1, while the DG1 stored next belongs to another
        // holder.
        files.put((short) 0x011D, StandInPassportChip.securityObject(Map.of(1, new DG1File(MRZ).getEncoded(), 2, dg2)));
        files.put((short) 0x0101, new DG1File(MRZInfo.createTD3MRZInfo("P<", "NLD", "JANSEN", "PIETER",
                "SPECI2021", "NLD", "650310", Gender.MALE, "310309", "999999990")).getEncoded());
        files.put((short) 0x0102, dg2);
        // The chip's BAC key seed comes from the same number and dates as the session, so access
        // succeeds and only the hash check can fail.
        readOnFirstPage("SPECI2021", null, new StandInPassportChip(new byte[]{(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01},
                BACProtocol.computeKeySeedForBAC(new BACKey("SPECI2021", "650310", "310309")), files));
        awaitOrTimeOut(() -> !submissions.isEmpty());

        JsonObject verification = committed().getAsJsonObject("nfcSession").getAsJsonObject("verificationStatus");
        assertEquals("PRESENT_FAILED", verification.get("HT").getAsString());
        assertEquals("HASH_MISMATCH_FAILURE", verification.get("HTReason").getAsString());
        // The signature over the security object itself is intact, so DS still succeeds while HT
        // fails.
        assertEquals("PRESENT_SUCCEEDED", verification.get("DS").getAsString());
    }

    @Test
    public void passportIsReadWithPaceWhenTheJourneyPrefersIt() throws Exception {
        // "PACE-P" reaches the page through the session field that the scan pages fill with the
        // MRZ answer's AccessControlSequence.
        readOnFirstPage("SPECI2021", "PACE-P", passport());
        awaitOrTimeOut(() -> !submissions.isEmpty());

        JsonObject access = committed().getAsJsonObject("nfcSession").getAsJsonObject("accessControlStatus");
        // PACE must have succeeded, and the read still reaches the journey with the document
        // number.
        assertEquals("PRESENT_SUCCEEDED", access.get("PACE").getAsString());
        assertTrue(submissions.get(0), submissions.get(0).contains("SPECI2021"));
    }

    @Test
    public void wrongMrzIsDeniedAndNothingIsCommitted() throws Exception {
        // "SPECI2022" differs from the chip's "SPECI2021" by one character, enough to fail access
        // control.
        TestHost host = readOnFirstPage("SPECI2022", null, passport());
        // Waits for the error code, since a failed read sends nothing to the journey that could be
        // awaited.
        awaitOrTimeOut(() -> host.getCardConfig() == ErrorCode.ACCESS_CONTROL_FAILED);

        assertEquals(ErrorCode.ACCESS_CONTROL_FAILED, host.getCardConfig());
        // Nothing is committed and nothing is submitted when access control is denied.
        assertEquals(null, committed());
        assertTrue(submissions.isEmpty());
    }

    @Test
    public void lastTimedOutAttemptIsSkipped() throws Exception {
        // Only the journey server runs, so host()'s unreachable chip-service address stays in
        // place.
        startJourneyServer();
        TestHost host = host(1);
        IdvSession session = host.getState();
        // With one retry allowed, the first timeout exhausts the attempts.
        session.deviceInfo.NFC.NfcRetries = 1;
        session.journeyState.mrzInfo.documentNumber = "SPECI2021";
        session.journeyState.mrzInfo.dateOfBirth = "650310";
        session.journeyState.mrzInfo.dateOfExpiry = "310309";

        BaseFragment page = open(host, WrNfcFactory.NfcType.NFC_1, 200);
        // No connector answers here: the page tells so first, then reads without a session.
        awaitOrTimeOut(() -> ShadowDialog.getLatestDialog() != null);
        page.getView().findViewById(ViewIds.retryButton).performClick();
        // Advances the looper 31 seconds, past the 30-second NfcTimeOut, with no chip laid down.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        TestHost.idle();

        // The exhausted attempts are reported as NFC_TIMED_OUT_MAX_ATTEMPTS on error page 201.
        assertEquals(ErrorCode.NFC_TIMED_OUT_MAX_ATTEMPTS, host.getCardConfig());
        Fragment shown = host.getSupportFragmentManager().findFragmentByTag(PageNames.pageName(201));
        assertTrue(shown instanceof NfcTimeOutFragment);
        // The skip button must be visible on this last attempt.
        assertEquals(android.view.View.VISIBLE, shown.getView().findViewById(ViewIds.skipButton).getVisibility());

        shown.getView().findViewById(ViewIds.skipButton).performClick();
        // Skipping asks for confirmation; the button is matched by its label among all shown
        // dialogs.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            Button yes = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            if (yes != null && yes.getText().toString().equals(host.getString(StringIds.skipConfirmLabel))) {
                yes.performClick();
            }
        }
        awaitOrTimeOut(() -> result != null);

        // The skipped read is still submitted to the journey, marked with noNFC set to true.
        assertTrue(submissions.toString(), submissions.get(0).startsWith("/v5/NFC.svc/t-1 ") && submissions.get(0).contains("\"noNFC\":true"));
        // Skipping reports onResult(true), unlike the success path's false.
        assertEquals(Boolean.TRUE, result);
    }
}
