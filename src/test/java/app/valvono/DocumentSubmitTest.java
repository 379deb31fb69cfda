/*
 * Runs the document step's post-capture paths end to end against a JourneyServer started for each
 * test, with RestClient pointed at it. setUp initialises the device, loads the application config
 * into the session's deviceInfo, and shows a ValvoNoFragment as page 800; its callback writes
 * "passed/code/flagged" into outcome. Each test then hands a capture to MrzScanPresenter or
 * IdDocumentFlow and pumps TestHost.idle until a page, a dialog or an outcome appears. shown()
 * reads the topmost fragment, and tearDown stops the server.
 */
package app.valvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static journeyserver.JourneyStandIn.await;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;
import com.solvenix.wrcore.restapi.InitializeApi;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.util.AppHelper;

import app.ui2.CaptureResult;
import app.ui2.TestHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import journeyserver.JourneyServer;
import journeyserver.JourneyStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a capture hands on, against the journey stand-in: a passport page is verified (MRZ.svc
 * Verify), shown on the image (801) and summary (802) pages, then sent (DocumentAuthenticity, MRZ.svc
 * submit and Update); an ID document's text goes through IDDocument.svc Verify, DocumentAuthenticity
 * and IDDocument.svc. A refused MRZ gives the error dialog, and the last attempt is warned.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSubmitTest {
    /**
     * The two halves join into one MRZ text; the refusal test changes one character of it.
     */
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";
    /**
     * Built once per class by jpeg(): a 4×4 RGB JPEG with all pixels zero, Base64 encoded, so the
     * captures carry an image that actually decodes.
     */
    private static final String JPEG = jpeg();
    private JourneyServer server;
    private TestHost host;
    private ValvoNoFragment page;
    /**
     * The fragment callback writes into this one-element array. It stays null until the step
     * reports, and the wait loops stop on that.
     */
    private final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        // A fresh random id per test names the context the server starts with, and the config
        // request asks for the same id.
        String context = UUID.randomUUID().toString();
        server = JourneyStandIn.start(context, "Doc");
        RestClient.setServiceUrl(server.url());
        // host() clears the FragmentNavigator singleton before it builds the activity, so
        // fragments from an earlier test's host are not reused.
        host = ValvoNoPageTest.host();
        // await turns each async call into a blocking one by handing it a handler. The device is
        // initialised before the application config is fetched.
        await(handler -> new InitializeApi.InitializeService(host, host.getState()).InitilizeDeviceIntegrityAsync(AppHelper.getAppVersion(), handler));
        // The config reply replaces the session's deviceInfo, which the capture flow then reads.
        host.getState().deviceInfo = (ApplicationConfigApi.ApplicationSettings) await(handler ->
                new ApplicationConfigApi.ApplicationConfigClient(host, host.getState()).GetApplicationConfigAsync(context, "c-1", handler));

        page = ValvoNoFragment.newInstance(host.getState(), new ValvoNoFactory.ValvoNoCallback() {
            @Override
            public void onResult(boolean passed, int code, boolean flagged) {
                outcome[0] = passed + "/" + code + "/" + flagged;
            }

            @Override
            public void onCancel() {
            }
        });
        // Request code 800 and the tag "DOC Instructions" match the way openDocInstructions in
        // ValvoNoPageTest shows the page.
        host.getFragmentHelper().showFragment(page, 800, "DOC Instructions", false);
        TestHost.idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void verifiedPassportIsShownThenSubmitted() throws Exception {
        // With DocDisplayImage and DocDisplayInformation true, the verified capture is expected to
        // show the image page first and then the summary page.
        ValvoNoPageTest.configure("DocTimeout: 45, DocDisplayImage: true, DocDisplayInformation: true,"
                + "DocConfirmInformation: false, DocDisplayPortrait: false");
        CaptureResult capture = new CaptureResult();
        capture.mrz = MRZ;
        capture.documentImage = JPEG;
        capture.portraitImage = "";
        capture.authenticity = new DocumentAuthenticityApi.AuthenticityChecks();
        capture.documentTypes = new ArrayList();
        // The verification runs in the background, so the loop pumps up to 400 rounds of 25 ms,
        // about ten seconds, until the image fragment is on top.
        new MrzScanPresenter(host, page, page.stateListener, 0, key -> { }).verifyMrz(capture, true, System.currentTimeMillis());
        for (int i = 0; i < 400 && !(shown() instanceof DocumentImageFragment); i++) {
            TestHost.idle();
        }
        shown().getView().findViewById(ViewIds.imageContinueButton).performClick();
        // One simulated second on the main looper lets the summary fragment be added after the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown() instanceof DocumentSummaryFragment);
        // shows needs a TextView whose whole text equals this piece of the MRZ.
        assertTrue(ValvoNoPageTest.shows(shown().getView(), "L898902C3"));

        shown().getView().findViewById(ViewIds.summaryContinueButton).performClick();
        for (int i = 0; i < 400 && outcome[0] == null; i++) {
            TestHost.idle();
        }
        // The callback received passed true, code 0 and flagged false.
        assertEquals("true/0/false", outcome[0]);
        // After submission, the full MRZ is kept on the primary document's name record.
        assertEquals(MRZ, host.getState().journeyState.primaryDocument.nameRecord.mrz);
    }

    @Test
    public void refusedMrzGivesTheErrorDialogAndTheLastAttemptIsWarned() throws Exception {
        // DocAttempts of 3 and a lock time of 24 hours are the numbers that the warning text below
        // quotes.
        ValvoNoPageTest.configure("DocTimeout: 45, DocOptional: false, DocAttempts: 3, DocDisplayImage: true,"
                + "DocDisplayInformation: true, MRZScanFrequencyLockTimeInHours: 24");
        CaptureResult capture = new CaptureResult();
        // This is a copy of MRZ with the character at index 53 replaced by 7; the server refuses
        // it, and the error dialog follows.
        capture.mrz = MRZ.substring(0, 53) + "7" + MRZ.substring(54);
        new MrzScanPresenter(host, page, page.stateListener, 0, key -> { }).verifyMrz(capture, true, System.currentTimeMillis());
        // getLatestDialog stays null until the first dialog of this test appears.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
            TestHost.idle();
        }
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ValvoNoPageTest.shows(refused.getWindow().getDecorView(), "Something went wrong"));
        assertEquals("Try again", refused.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The next loop waits, by reference, for a dialog other than this one.
        refused.dismiss();

        // On the second verify, with DocAttempts 3, the dialog quotes 1 attempt left together with
        // the 24-hour lock from the config.
        capture.mrz = MRZ;
        new MrzScanPresenter(host, page, page.stateListener, 0, key -> { }).verifyMrz(capture, true, System.currentTimeMillis());
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == refused; i++) {
            TestHost.idle();
        }
        assertTrue(ValvoNoPageTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "You have 1 attempts left before scanning is locked for 24 hours."));
    }

    @Test
    public void idDocumentTextIsSubmittedAndEndsTheStep() throws Exception {
        // With both display settings false, no image or summary page is awaited, and the test
        // waits only for the callback.
        ValvoNoPageTest.configure("DocTimeout: 45, DocDisplayImage: false, DocDisplayInformation: false");
        ScanData scan = new ScanData();
        scan.documentType = "Identity card";
        scan.documentImageFront = JPEG;
        scan.ocrData = new OcrData();
        scan.ocrData.documentNumber = "D23145890";
        scan.ocrData.dateOfBirth = "19740812";
        scan.regulaResult = new DocumentAuthenticityApi.AuthenticityChecks();
        scan.additionalFields = new ArrayList();
        final String[] saved = new String[1];
        // The value callback stores what the flow hands it; the assertions below show that it
        // receives the front image.
        new IdDocumentFlow(host, page, scan, page.stateListener, 2, value -> saved[0] = value).verifyScanResult(scan, false, System.currentTimeMillis());
        for (int i = 0; i < 400 && outcome[0] == null; i++) {
            TestHost.idle();
        }

        // The callback received passed false, code 2 and flagged false.
        assertEquals("false/2/false", outcome[0]);
        // For the "Identity card" type, the flow sets the scan's document type code to "IDC".
        assertEquals("IDC", scan.regulaDocumentType);
        assertEquals(JPEG, saved[0]);
        // The document number from the OCR data ends up in the journey state's deviceName.
        assertEquals("D23145890", host.getState().journeyState.deviceName);
    }

    private static String jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            // A static field initialiser cannot throw a checked exception, so the IOException from
            // ImageIO is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private Fragment shown() {
        List<Fragment> fragments = host.getSupportFragmentManager().getFragments();
        // The fragment manager's last fragment is taken as the one on screen; the result is null
        // when no fragment has been added.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }
}
