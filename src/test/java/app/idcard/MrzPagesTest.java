package app.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static journeyserver.JourneyStandIn.await;

import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ralnevio.core.ShadowNativeWrapper;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.InitializeApi;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.telemetry.TelemetrySession;
import app.ui2.CaptureResult;
import app.ui2.TestHost;
import journeyserver.JourneyServer;
import journeyserver.JourneyStandIn;

/** Against the journey stand-in: the passport and ID card MRZ pages verify and submit a scan, the name and date-of-birth page corrects it, the ID document pages submit both sides; and the reader refuses to start without a licence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeWrapper.class)
public class MrzPagesTest {
    /**
     * Started before each test with a random context id and stopped after it.
     */
    private JourneyServer server;
    private ActivityController<TestHost> controller;
    private TestHost host;
    private IdvSession session;
    private final ScanEvents callback = new ScanEvents();
    /**
     * The callback's event list, for example "complete true" once a scan finishes. Tests compare
     * it through its toString.
     */
    private final ArrayList<String> events = callback.events;
    /**
     * A two-line passport MRZ with 44 characters on each line. The tests split it at index 44.
     */
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    @Before
    public void startJourney() throws Exception {
        String context = UUID.randomUUID().toString();
        server = JourneyStandIn.start(context, "Mrz");
        RestClient.setServiceUrl(server.url());
        controller = Robolectric.buildActivity(TestHost.class).setup();
        host = controller.get();
        session = host.getState();
        // Name correction is on, and names may contain letters, apostrophes, spaces and hyphens.
        session.deviceInfo.NameCorrection = 1;
        session.deviceInfo.NameRegex = "[A-Za-z' -]+";
        Gson gson = new Gson();
        session.deviceInfo.MRZ = gson.fromJson("{\"MrzTimeOut\":45,\"MrzLockoutInHours\":24,\"VerifyEligibilityCallback\":false}", ApplicationConfigApi.MrzConfig.class);
        session.deviceInfo.TermsOfService = gson.fromJson("{\"Version\":1}", ApplicationConfigApi.TermsOfServiceInfo.class);
        // Turns off the authenticity check, the document image page and the DTCVC option for every
        // test.
        ConfigManager.getInstance().load(gson.fromJson("[{\"Key\":\"DocumentAuthenticityCheck\",\"Value\":false},"
                + "{\"Key\":\"DisplayDocumentImage\",\"Value\":false},{\"Key\":\"AllowUseDTCVC\",\"Value\":false}]",
                new TypeToken<ArrayList<UserJourneyApi.ConfigItem>>() { }.getType()));
        // await blocks until the service hands its result to h, so every test starts with the
        // journey already initialised.
        await(h -> new InitializeApi.InitializeService(host, session).InitializeAsync(AppHelper.getAppVersion(), context, UUID.randomUUID().toString(), h));
    }

    @After
    public void stopJourney() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void passportMrzIsVerifiedSubmittedAndConfirmed() throws Exception {
        PassportMrzFragment page = PassportMrzFragment.newInstance(session, callback);
        host.getFragmentHelper().showFragment(page, 102, PageTitles.pageTitle(102), false);
        TestHost.idle();
        // The reader separates MRZ lines with ^, so the 88-character MRZ becomes 44 characters,
        // then ^, then the other 44.
        String mrz = MRZ.substring(0, 44) + "^" + MRZ.substring(44);

        ReaderResults.mrzRead(page, mrz);
        // Accepting the confirmation dialog finishes the scan, and the page then reports
        // completion with true.
        confirmLatestDialog();

        assertEquals("[complete true]", events.toString());
        assertEquals("ERIKSSON", session.journeyState.passportData.surname);
        // The journey step is expected to be "19" afterwards.
        assertEquals("19", session.journeyState.stepName);
        // The stored MRZ keeps the ^ separator exactly as the reader gave it.
        assertEquals(mrz, session.journeyState.primaryDocument.nameRecord.mrz);
        assertEquals(session.journeyState.sessionId, host.getTravellerId());
    }

    @Test
    public void idCardMrzThenItsPictureSideAreSubmitted() throws Exception {
        IDCardMRZFragment page = IDCardMRZFragment.newInstance(session, callback, 1);
        host.getFragmentHelper().showFragment(page, 109, PageTitles.pageTitle(109), false);
        TestHost.idle();
        CaptureResult scan = new CaptureResult();
        // A three-line ID card MRZ, with its lines joined by ^ in the reader's form.
        scan.mrz = "I<UTOD231458907<<<<<<<<<<<<<<<^7408122F1204159UTO<<<<<<<<<<<6^ERIKSSON<<ANNA<MARIA<<<<<<<<<<";
        // The image is an empty string. The document number asserted below still comes from the
        // MRZ.
        scan.documentImage = "";

        page.onCaptureComplete(scan);
        Fragment next = confirmLatestDialog();
        assertTrue(next instanceof IdCardNonMrzFragment);
        assertTrue(next.requireView().findViewById(ViewIds.BUTTON_SCAN) != null);
        // D23145890 is the nine characters that follow I<UTO on the first MRZ line.
        assertEquals("D23145890", session.journeyState.passportData.documentNumber);

        // The picture side goes up as an image, then the scan completes.
        CaptureResult pictureSide = new CaptureResult();
        pictureSide.documentImage = ReaderResults.jpeg();
        pictureSide.portraitImage = "";
        ((IdCardNonMrzFragment) next).onCaptureComplete(pictureSide);
        confirmLatestDialog();
        assertEquals("[complete true]", events.toString());
    }

    /**
     * Lets pending work run until a dialog appears, for at most 500 rounds. It then clicks the
     * positive button and resets the dialog record, so the next wait sees only a new dialog, and
     * returns the page now shown.
     */
    private Fragment confirmLatestDialog() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            TestHost.idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
        TestHost.idle();
        return host.getSupportFragmentManager().findFragmentById(app.ui2.ViewIds.fragmentContainer);
    }

    @Test
    public void idDocumentFrontAndBackAreSubmittedThenSummarised() throws Exception {
        // ID document settings with a timeout, information display on, three retries and skipping
        // off. None of these values is checked.
        session.deviceInfo.IDD = new Gson().fromJson("{\"IddTimeOut\":30,\"IddDisplayInfo\":true,\"IddRetries\":3,\"IddScanSkip\":false}",
                ApplicationConfigApi.IddConfig.class);
        // The capture cache is a static field, so it is cleared to start the test with nothing
        // cached.
        IdDocumentFragmentBase.cachedCaptureResult = null;
        // startIdd gets the completion action. It records "idd done" only when the summary's
        // continue button is clicked.
        host.getFragmentHelper().showFragment(MrzScanner.startIdd(host, session, () -> events.add("idd done")), 112, PageTitles.pageTitle(112), false);
        TestHost.idle();
        IdDocumentFrontFragment front = (IdDocumentFrontFragment) host.getSupportFragmentManager().findFragmentById(app.ui2.ViewIds.fragmentContainer);
        // What the reader's front (scenario 5) and back (scenario 6) captures give.
        ApplicantData frontSide = new ApplicantData();
        // Each side points to itself through its own field. The front fills its name fields with a
        // label and a JPEG and its address with an OcrData holding a surname and a birth date.
        frontSide.frontSide = frontSide;
        frontSide.firstName = "Identity card";
        frontSide.middleName = ReaderResults.jpeg();
        frontSide.address = new OcrData();
        frontSide.address.surname = "ERIKSSON";
        frontSide.address.birthDate = "19740812";
        ApplicantData backSide = new ApplicantData();
        backSide.isBackSide = true;
        backSide.backSide = backSide;
        backSide.documentNumber = ReaderResults.jpeg();

        // The boolean differs between the sides: false for the front, true for the back.
        front.onCaptureComplete(frontSide, false);
        IdDocumentBackFragment back = (IdDocumentBackFragment) confirmLatestDialog();
        back.onCaptureComplete(backSide, true);
        IdDocumentSummaryFragment summary = (IdDocumentSummaryFragment) confirmLatestDialog();
        assertTrue(session.journeyState.faceRecord.completed);
        // The summary's date-of-birth view is expected to show the document type label and the
        // code IDC.
        assertEquals("Document type\nIDC", ((TextView) summary.requireView().findViewById(ViewIds.txtDob)).getText().toString());

        summary.requireView().findViewById(ViewIds.btnSummaryContinue).performClick();
        // The click runs the completion action at once.
        assertEquals("[idd done]", events.toString());
    }

    @Test
    public void correctedNameGoesToTheServerThenTheScanCompletes() throws Exception {
        // The MRZ is submitted straight through the service, and its answer is later applied to
        // the name page.
        MrzApi.MrzSubmitResponse submitted = (MrzApi.MrzSubmitResponse) await(h -> new MrzApi.MrzService(host, session)
                .SubmitMRZAsync(1, MRZ, "", "", true, new TelemetrySession(), h));
        IdvJourneyState state = session.journeyState;
        // The fields the name page starts from. They match the MRZ submitted above.
        state.passportData.documentNumber = "L898902C3";
        state.passportData.dateOfBirth = "740812";
        state.passportData.givenNames = "ANNA MARIA";
        state.passportData.surname = "ERIKSSON";

        ConfirmNameDobFragment page = ConfirmNameDobFragment.newInstance(session, callback);
        page.applyValidationResult(submitted, session);
        assertEquals("19", state.stepName);
        host.getFragmentHelper().showFragment(page, 111, PageTitles.pageTitle(111), false);
        TestHost.idle();

        Fragment shown = host.getSupportFragmentManager().findFragmentById(app.ui2.ViewIds.fragmentContainer);
        // Clicking the edit link and then submit without typing a first name puts the
        // required-name error on that field.
        shown.requireView().findViewById(ViewIds.edit_link).performClick();
        shown.requireView().findViewById(ViewIds.submit_button).performClick();
        TextInputLayout firstName = shown.requireView().findViewById(ViewIds.first_name_layout);
        assertEquals("Please enter your first names.", firstName.getError().toString());

        ((EditText) shown.requireView().findViewById(ViewIds.first_name_edit)).setText("ANNA");
        ((EditText) shown.requireView().findViewById(ViewIds.last_name_edit)).setText("ERIKSSON SMITH");
        // The surname contains a space, which the name pattern set up before each test allows.
        shown.requireView().findViewById(ViewIds.submit_button).performClick();
        TestHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 500 idle rounds for the server round trip to report an event.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            TestHost.idle();
        }

        // Completion after a correction reports false, unlike the direct scans above.
        assertEquals("[complete false]", events.toString());
        assertEquals("ERIKSSON SMITH", state.surnameOverride);
        // No century override is given, so it stays an empty string.
        assertEquals("", state.birthCenturyOverride);
        assertTrue(state.idRecord.completed);
    }

    @Test
    public void readerRefusesToStartWithoutAValidLicence() throws Exception {
        // The flag is set off first, so the final check shows that the refused start left it off.
        FlagState.setEnabled(false);
        // The device's id, which the reader's licence request carries; the answer comes on the main thread.
        android.provider.Settings.Secure.putString(host.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AtomicReference<String> outcome = new AtomicReference<>();
        // The callback records success, the code, and whether it ran on the main looper, all as
        // one string.
        DocumentCapture.start(host,
                (success, code, message) -> outcome.set(success + " " + code + " " + (Looper.myLooper() == Looper.getMainLooper())),
                Base64.encodeToString("not a licence".getBytes(), Base64.NO_WRAP));
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            TestHost.idle();
        }
        // Expected: failure, code 121, delivered on the main thread.
        assertEquals("false 121 true", outcome.get());
        // The reader flag is still off after the refusal.
        assertFalse(FlagState.enabled);
    }
}
