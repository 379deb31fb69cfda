/*
 * Drives the document pages inside a Robolectric TestHost activity. It covers how MrzScanner
 * chooses the first page from the journey's document codes, where the buttons on the selector,
 * card-type, residence and chip-card pages lead, the document image page, and how the scan pages
 * behave while the reader flag is off. Each test builds an IdvSession from document type codes,
 * shows a page through the host's fragment helper, clicks views, and lets pending work run before
 * reading the fragment container again. The shared setup turns the card questions off, and one
 * test loads the MRZ question as on.
 */
package app.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.ui2.BaseFragment;
import app.ui2.TestHost;

/** The document pages: which scan page a journey's documents open, the selector, card and residence pages, and the scan's wait for the reader. */
@RunWith(RobolectricTestRunner.class)
public class IdCardPagesTest {
    private ActivityController<TestHost> controller;
    private TestHost host;
    /**
     * Passed to every page. These tests check navigation only, not what the callback records.
     */
    private final ScanEvents callback = new ScanEvents();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be shown
        // at once.
        controller = Robolectric.buildActivity(TestHost.class).setup();
        host = controller.get();
        // The journey's server configuration, as GetUserJourneyContext hands it over.
        ConfigManager.getInstance().load(new Gson().fromJson("[{\"Key\":\"AllowUseDTCVC\",\"Value\":false},"
                + "{\"Key\":\"DisplayCardMRZQuestion\",\"Value\":false},{\"Key\":\"DisplayCardChipQuestion\",\"Value\":false}]",
                new TypeToken<ArrayList<UserJourneyApi.ConfigItem>>() { }.getType()));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Builds the session's document list from type codes. For example, ("PPT","XYZ") gives
     * [{DocumentTypeCode:"PPT"},{DocumentTypeCode:"XYZ"}]. The comma check works because the
     * builder holds only "[" before the first item.
     */
    private IdvSession sessionWith(String... codes) {
        IdvSession session = host.getState();
        StringBuilder json = new StringBuilder("[");
        for (String code : codes) {
            json.append(json.length() > 1 ? "," : "").append("{\"DocumentTypeCode\":\"").append(code).append("\"}");
        }
        // The list replaces the documents of the host's own session, so the session returned is
        // the host's state object and not a copy.
        session.config.Documents = new Gson().fromJson(json + "]", new TypeToken<ArrayList<UserJourneyApi.DocumentTypeItem>>() { }.getType());
        return session;
    }

    /**
     * Shows the page with the title that belongs to its page number, runs pending work, and
     * returns whatever now sits in the container.
     */
    private Fragment show(BaseFragment fragment, int page) throws InterruptedException {
        host.getFragmentHelper().showFragment(fragment, page, PageTitles.pageTitle(page), false);
        // Pending work runs first, so the container lookup below sees the page that was just
        // shown.
        TestHost.idle();
        return current();
    }

    private Fragment current() {
        return host.getSupportFragmentManager().findFragmentById(app.ui2.ViewIds.fragmentContainer);
    }

    @Test
    public void theOnlyDocumentOpensItsScanPageAndSeveralOpenTheSelector() {
        IdvSession session = sessionWith("PPT", "XYZ");
        // A passport code chooses the passport MRZ page and marks the journey as a passport
        // journey. The unsupported XYZ code next to it does not count as a second document.
        assertTrue(MrzScanner.start(host, session, callback) instanceof PassportMrzFragment);
        assertTrue(session.journeyState.isPassport);

        // Two supported codes open the selector instead.
        assertTrue(MrzScanner.start(host, sessionWith("IDC", "BRC"), callback) instanceof DocumentSelectorFragment);
    }

    @Test
    public void noSupportedDocumentLeavesAPlainPage() {
        // The classes are compared exactly, so any subclass of BaseFragment would fail. Only the
        // plain base page passes.
        assertEquals(BaseFragment.class, MrzScanner.start(host, sessionWith("XYZ"), callback).getClass());
    }

    @Test
    public void selectorOpensTheResidencePageThenTheCardScan() throws Exception {
        IdvSession session = sessionWith("PPT", "BRC", "BRP");
        Fragment selector = show(DocumentSelectorFragment.newInstance(session, callback), 100);

        selector.requireView().findViewById(ViewIds.brcButton).performClick();
        TestHost.idle();
        Fragment residence = current();
        assertTrue(residence instanceof ResidenceDocumentFragment);
        // The residence type is static state on ResidenceDocumentFragment. Choosing the
        // residence-card button sets it to 4.
        assertEquals(4, ResidenceDocumentFragment.getResidenceType());
        assertFalse(session.journeyState.isPassport);
        assertEquals("Biometric residence card",
                ((TextView) residence.requireView().findViewById(ViewIds.residence_title)).getText().toString());

        residence.requireView().findViewById(ViewIds.residence_next_button).performClick();
        TestHost.idle();
        assertTrue(current() instanceof IDCardMRZFragment);
        // 109 is the page number the card scan is shown with elsewhere in these tests.
        assertEquals(109, host.getFragmentHelper().getRequestCode());
    }

    @Test
    public void cardQuestionsLeadToTheCardScanOrTheOtherDocuments() throws Exception {
        // Loading the MRZ question as true makes startWithType open the card-type question instead
        // of the scan.
        ConfigManager.getInstance().load(new Gson().fromJson("[{\"Key\":\"DisplayCardMRZQuestion\",\"Value\":true}]",
                new TypeToken<ArrayList<UserJourneyApi.ConfigItem>>() { }.getType()));
        IdvSession session = sessionWith("IDC", "PPT");
        BaseFragment cardType = MrzScanner.startWithType(host, session, MrzScanner.DocumentType2.ID_CARD, callback);
        assertTrue(cardType instanceof CardTypeFragment);
        // Starting with the ID card type sets the static residence type to 1.
        assertEquals(1, ResidenceDocumentFragment.getResidenceType());

        // The flag is set first so that choosing the chip card can be seen to clear it.
        session.isFlagged = true;
        show(cardType, 104).requireView().findViewById(ViewIds.chipCardButton).performClick();
        TestHost.idle();
        assertTrue(current() instanceof IDCardMRZFragment);
        assertFalse(session.isFlagged);

        // On the document choice page, the secondary button leads back to the selector.
        show(DocumentChoiceFragment.newInstance(session, callback), 107).requireView().findViewById(ViewIds.secondaryButton).performClick();
        TestHost.idle();
        assertTrue(current() instanceof DocumentSelectorFragment);
    }

    @Test
    public void chipCardPagesChooseManualEntryOrTheCameraAndOtherCardsGoToTheSelector() throws Exception {
        IdvSession session = sessionWith("IDC", "PPT");
        // Here passportScan leads to the document choice page and sets the session flag.
        // passportCheck, below, goes straight to the card scan and clears the flag.
        show(PassportSelectFragment.newInstance(session, callback), 106).requireView().findViewById(R.id.passportScan).performClick();
        TestHost.idle();
        assertTrue(current() instanceof DocumentChoiceFragment);
        assertTrue(session.isFlagged);

        show(PassportSelectFragment.newInstance(session, callback), 106).requireView().findViewById(R.id.passportCheck).performClick();
        TestHost.idle();
        assertTrue(current() instanceof IDCardMRZFragment);
        assertFalse(session.isFlagged);

        // Choosing another card shows an intermediate page, and its continue button then leads to
        // the selector.
        show(CardTypeFragment.newInstance(session, callback), 104).requireView().findViewById(ViewIds.otherCardButton).performClick();
        TestHost.idle();
        current().requireView().findViewById(ViewIds.continueButton).performClick();
        TestHost.idle();
        assertTrue(current() instanceof DocumentSelectorFragment);
    }

    @Test
    public void documentImagePageShowsBothSidesThenGoesOn() throws Exception {
        // The same JPEG string fills both image arguments, and both image views must become
        // visible.
        String image = ReaderResults.jpeg();
        ArrayList<MrzScanFragment> continued = new ArrayList<>();
        // The continue action adds to a list, so its calls can be counted.
        Fragment page = show(DocumentImageFragment.newInstance(sessionWith("IDC"), callback, image, image, continued::add), 103);

        assertEquals(View.VISIBLE, page.requireView().findViewById(ViewIds.imgVideo).getVisibility());
        assertEquals(View.VISIBLE, page.requireView().findViewById(ViewIds.imgDocument).getVisibility());
        page.requireView().findViewById(ViewIds.btnDocumentImageContinue).performClick();
        // The click runs the continue action at once, with no idle step needed, and exactly one
        // time.
        assertEquals(1, continued.size());
    }

    /**
     * Runs pending work, then reads the message text of the latest dialog. It throws if no dialog
     * has been shown.
     */
    private String dialogMessage() throws InterruptedException {
        TestHost.idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(app.ui2.ViewIds.alertMessage)).getText().toString();
    }

    @Test
    public void passportScanTellsWhenTheReaderIsNotReady() throws Exception {
        IdvSession session = sessionWith("PPT");
        // The passport page gets its MRZ settings, a timeout and an image quality. Neither value
        // is checked.
        session.deviceInfo.MRZ = new Gson().fromJson("{\"MrzTimeOut\":45,\"BioPageImageQuality\":80}", ApplicationConfigApi.MrzConfig.class);
        PassportMrzFragment page = (PassportMrzFragment) show(PassportMrzFragment.newInstance(session, callback), 102);

        // With the reader flag off, starting a scan shows the not-ready dialog instead of
        // scanning.
        FlagState.setEnabled(false);
        page.startScan(0);
        assertEquals("The document scanner is not ready yet. Please try again in a moment.", dialogMessage());
    }

    @Test
    public void scanButtonWaitsForTheReader() throws Exception {
        // The flag is turned off before the page is shown, so the scan button starts out disabled.
        FlagState.setEnabled(false);
        Fragment page = show(IDCardMRZFragment.newInstance(sessionWith("IDC"), callback, 1), 109);
        Button scan = page.requireView().findViewById(ViewIds.scanButton);
        assertFalse(scan.isEnabled());

        // The reader's initialised broadcast goes through the local broadcast manager and enables
        // the button once pending work has run.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));
        TestHost.idle();
        assertTrue(scan.isEnabled());
    }
}
