/*
 * Walks the journey's pages inside MainActivity against a journey server started per test,
 * checking the page request codes and the result codes the activity finishes with. setUp starts
 * the server for a random client context with an Mrz step, installs the keystore provider and
 * points RestClient at the server. start then preloads a session through LoadController and opens
 * MainActivity on it. scanned drives the Mrz step to the confirm page, which several tests then
 * continue from. The helpers idle, waitFor and confirmDialog pump the main looper, and pages that
 * answer from another thread are awaited with waitFor.
 */
package com.solvenix.wrcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import camerafeed.ShadowImageFileCamera;
import camerafeed.ShadowSurfaceView;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.core.ShadowNativeWrapper;
import com.ralnevio.documentreader.api.BehindLicence;
import com.ralnevio.documentreader.api.CaptureActivity3;
import com.google.android.material.textfield.TextInputLayout;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrsto.DecodedSTO;
import com.solvenix.wrsto.WRSTO;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import journeyserver.JourneyServer;
import journeyserver.JourneyStandIn;
import keystore.AndroidKeyStoreProvider;
import playservices.ShadowGoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The journey's own pages in MainActivity, on a session loaded from the journey server as the loading page
 * loads it: MRZ edit checks its fields, MRZ confirm sends them and moves on, the summary submits or cancels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowNativeWrapper.class})
public class JourneyPagesTest {
    // Two 44-character MRZ lines joined together; scanned splits them again at index 44.
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";
    // A fresh client context for each test, under which the server serves the default journey.
    private final String context = UUID.randomUUID().toString();
    private JourneyServer server;
    // Set by start and by the loading-page test, and torn down after each test.
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = JourneyStandIn.start(context, "Mrz");
        AndroidKeyStoreProvider.install();
        // The scan is confirmed in a dialog rather than over its image.
        server.setConfig("DisplayDocumentImage", false);
        RestClient.setServiceUrl(server.url());
    }

    @After
    public void tearDown() {
        // Tests that never built the activity leave the controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The server is stopped after the activity, so nothing still calls it while the activity
        // is torn down.
        server.stop();
    }

    @Test
    public void theScannedMrzIsConfirmedAndEditedWhereAWrongFieldIsKeptAndARightOneSaved() throws Exception {
        MainActivity main = scanned(start());
        assertEquals("L898902C3", ((TextView) main.findViewById(res.Ids.textDocumentNumber)).getText().toString());
        assertEquals("ANNA MARIA", ((TextView) main.findViewById(res.Ids.textName)).getText().toString());
        main.findViewById(res.Ids.buttonEdit).performClick();
        idle();
        // Edit opens page 8.
        assertEquals(8, main.getFragmentHelper().getRequestCode());

        EditText documentNumber = main.findViewById(res.Ids.editDocumentNumber);
        // A number the edit page rejects: saving keeps page 8, marks the field with an error and
        // leaves mrzEdited false.
        documentNumber.setText("L8989-02C");
        main.findViewById(res.Ids.buttonSave).performClick();
        idle();
        assertEquals(8, main.getFragmentHelper().getRequestCode());
        assertTrue(((TextInputLayout) main.findViewById(res.Ids.layoutDocumentNumber)).isErrorEnabled());
        assertFalse(main.getState().journeyState.mrzEdited);

        // A valid number is saved: the journey returns to page 7 with mrzEdited true and the
        // edited number stored.
        documentNumber.setText("L898902C3");
        main.findViewById(res.Ids.buttonSave).performClick();
        idle();
        assertEquals(7, main.getFragmentHelper().getRequestCode());
        assertTrue(main.getState().journeyState.mrzEdited);
        assertEquals("L898902C3", main.getState().journeyState.editedMrz.documentNumber);
    }

    @Test
    public void confirmedMrzLeadsToTheSummaryWhoseSubmitWaitsForTheStoThenHandsBackTheTravellerAndIt() throws Exception {
        // With the hand-back page off, the submission finishes the activity from the summary's
        // dialog.
        server.setConfig("DisplayHandBackPage", false);
        MainActivity main = scanned(start());
        main.findViewById(res.Ids.buttonEdit).performClick();
        idle();
        ((EditText) main.findViewById(res.Ids.editName)).setText("ANNA");
        main.findViewById(res.Ids.buttonSave).performClick();
        idle();

        main.findViewById(res.Ids.buttonConfirm).performClick();
        // Confirming sends the data to the server, so the summary (9) is awaited, and the ID
        // record is then complete.
        waitFor(() -> main.getFragmentHelper().getRequestCode() == 9);
        assertTrue(main.getState().journeyState.idRecord.completed);

        main.findViewById(R.id.summary_submit_button).performClick();
        // Submit moves on to 600 once the server has answered, then shows a dialog whose negative
        // button finishes the journey.
        waitFor(() -> main.getFragmentHelper().getRequestCode() == 600);
        confirmDialog(AlertDialog.BUTTON_NEGATIVE);
        waitFor(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        // The traveller's id is returned under the IDV id key.
        assertEquals(main.getTravellerId(), result.getStringExtra(WRController.IDV_ID_KEY));
        // The document as confirmed: the birth date with its century, the edited given names beside the MRZ's.
        String document = result.getStringExtra(WRController.MRZ_DATA_KEY);
        assertTrue(document, document.contains("\"dateOfBirth\":\"19740812\"") && document.contains("\"manualGivennames\":\"ANNA\""));

        // Back in the host, which reads the STO stored under its alias and has the journey's server verify it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host reads the STO stored under the alias the result named.
        String sto = WRController.retrieveSTO(host, result.getStringExtra(WRController.STO_ALIAS_KEY));
        AtomicReference<Object> content = new AtomicReference<>();
        // Either outcome is stored, so waitFor ends on success and on error. An error string makes
        // the cast below fail the test.
        WRController.getSTOContent(host, sto, server.url(), new WRSTO.WRSTORetrieveComplete() {
            @Override
            public void onSuccess(DecodedSTO decoded) {
                content.set(decoded);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                content.set(errorCode + " " + errorMessage);
            }
        });
        waitFor(() -> content.get() != null);
        // The verified STO carries the MRZ exactly as scanned.
        assertEquals(MRZ, ((DecodedSTO) content.get()).sto.mrz);
    }

    @Test
    public void anEditedFieldTheMrzDisagreesWithEndsTheJourneyWith106() throws Exception {
        MainActivity main = scanned(start());
        // A number that differs from the MRZ's in one character is saved as an edit, bypassing the
        // edit page's checks.
        main.getState().journeyState.editedMrz.documentNumber = "L898902C8";
        main.getState().journeyState.mrzEdited = true;

        main.findViewById(res.Ids.buttonConfirm).performClick();
        waitFor(main::isFinishing);
        // Confirming that edit finishes the activity with result code 106.
        assertEquals(106, shadowOf(main).getResultCode());
    }

    @Test
    public void summaryCancelEndsTheJourneyWith104() throws Exception {
        MainActivity main = start();
        // navigateToPosition jumps straight to the summary (9) without a scan.
        main.navigateToPosition(9);
        idle();

        main.findViewById(R.id.summary_cancel_button).performClick();
        // Cancel finishes with 104 at once, with no wait for the server.
        assertEquals(104, shadowOf(main).getResultCode());
    }

    @Test
    public void startLeadsToTheTermsWhoseDeclineEndsTheJourneyWith103() throws Exception {
        MainActivity main = start();
        // The journey opens on the start page (1); start leads to the terms (6), and declining
        // them finishes with 103.
        assertEquals(1, main.getFragmentHelper().getRequestCode());

        main.findViewById(R.id.start_button).performClick();
        idle();
        assertEquals(6, main.getFragmentHelper().getRequestCode());
        main.findViewById(R.id.decline_button).performClick();
        assertEquals(103, shadowOf(main).getResultCode());
    }

    /** On a phone with NFC the resumed journey takes tags first, through an intent the system can fill in with the tag. */
    @Test
    public void theResumedJourneyTakesTagsThroughAMutableIntent() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity main = start();
        // The foreground-dispatch intent registered with the NFC adapter must be mutable so the
        // system can add the tag to it.
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(main)).getIntent();
        assertNotNull(dispatch);
        assertFalse(shadowOf(dispatch).isImmutable());
    }

    @Test
    public void startTermsAndGuidanceLeadToTheCatalogsFirstStep() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.start_button).performClick();
        idle();
        main.findViewById(R.id.accept_button).performClick();
        idle();
        // Accepting the terms leads to the guidance (5), and its "got it" to the first step of the
        // Mrz journey (100).
        assertEquals(5, main.getFragmentHelper().getRequestCode());

        main.findViewById(R.id.got_it_button).performClick();
        idle();
        assertEquals(100, main.getFragmentHelper().getRequestCode());
    }

    @Test
    public void finishHandsBackTheTravellerItsStoAliasAndDocument() throws Exception {
        MainActivity main = scanned(start());
        // Jumps to page 10, whose link ends the journey.
        main.navigateToPosition(10);
        idle();

        main.findViewById(R.id.link_text).performClick();
        Intent result = shadowOf(main).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(main.getTravellerId(), result.getStringExtra(WRController.IDV_ID_KEY));
        // The traveller id serves both as the IDV id and as the STO alias.
        assertEquals(main.getTravellerId(), result.getStringExtra(WRController.STO_ALIAS_KEY));
        assertTrue(result.getStringExtra(WRController.MRZ_DATA_KEY).contains("\"surname\":\"ERIKSSON\""));
    }

    @Test
    public void theLoadingPageEndsAJourneyUnderMaintenanceWith111() throws Exception {
        // With the server in maintenance, the journey is opened as a host opens it, without a
        // preloaded session, so MainActivity loads the session itself.
        server.maintenance = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("clientContext", context).putExtra("correlationId", UUID.randomUUID().toString());
        controller = Robolectric.buildActivity(MainActivity.class, intent).create().start().postCreate(null).resume();
        MainActivity main = controller.get();
        // It starts on the loading page (0) and finishes with 111 once the server has answered.
        assertEquals(0, main.getFragmentHelper().getRequestCode());

        waitFor(main::isFinishing);
        assertEquals(111, shadowOf(main).getResultCode());
    }

    @Test
    public void theLanguageDialogSwitchesToTheCultureChosenWithItsTextsAndTerms() throws Exception {
        MainActivity main = start();
        chooseFrench(main);
        // The chosen culture is saved under AppLocale in the default preferences.
        assertEquals("fr-CA", main.getSharedPreferences("DEFAULT_PREFS", 0).getString("AppLocale", ""));
        assertEquals("Vérifiez votre identité", main.getResourceManager().translate("welcomeTitle"));
        // The first terms of service in the state are now the French ones.
        assertTrue(main.getState().config.TermsOfService.get(0).TermsOfServiceContent.startsWith("Vous acceptez"));
    }

    /** After a language change on the Info step's e-mail page, a good address opens the code page, whose right code opens the phone page. */
    @Test
    public void afterALanguageChangeTheInfoStepsCodePageOpensAndItsRightCodeLeadsToThePhonePage() throws Exception {
        String infoJourney = UUID.randomUUID().toString();
        // A second context on the same server whose journey has an Info step.
        server.addContext(infoJourney, "Info");
        MainActivity main = start(infoJourney);
        main.moveToNextStep();
        idle();
        // The first step of the Info journey opens on its e-mail page (700).
        assertEquals(700, main.getFragmentHelper().getRequestCode());
        chooseFrench(main);

        ((EditText) main.findViewById(app.onboarding.ViewIds.emailInput)).setText("jane@example.org");
        main.findViewById(app.onboarding.ViewIds.submitEmailButton).performClick();
        // A good address moves to the code page (701) once the server has answered.
        waitFor(() -> main.getFragmentHelper().getRequestCode() == 701);
        ((EditText) main.findViewById(app.onboarding.ViewIds.codeInput)).setText(server.sentCodes.get("jane@example.org"));
        main.findViewById(app.onboarding.ViewIds.confirmButton).performClick();
        waitFor(() -> main.getFragmentHelper().getRequestCode() == 702);
    }

    /**
     * A journey with a Doc step, preloaded as page 8 preloads it: behind the reader's licence check, the
     * Doc page's start opens the reader's scanner, whose camera frames the core refuses, and the page
     * offers to try again.
     */
    @Test
    @Config(shadows = {ShadowImageFileCamera.class, ShadowSurfaceView.class})
    public void theDocPagesScanGoesThroughTheReaderWhoseRefusalOffersARetry() throws Exception {
        // A journey with a Doc step, opened before the licence is entered so that the load ends on
        // the reader's check as usual.
        String documentJourney = UUID.randomUUID().toString();
        server.addContext(documentJourney, "Doc");
        MainActivity main = start(documentJourney);
        // The finally block leaves the licence even when an assertion fails, so it cannot carry
        // into the next test.
        BehindLicence.enter();
        try {
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            // The camera permission and camera 0 are set before the Doc page's start, which opens
            // the reader.
            main.moveToNextStep();
            idle();
            main.findViewById(app.valvono.ViewIds.startButton).performClick();
            idle();
            // As in the reader's own tests, the permissions activity is built first and it starts
            // the scanner.
            Robolectric.buildActivity(CameraPermissionsActivity.class, shadowOf(main.getApplication()).getNextStartedActivity()).setup();
            CaptureActivity3 scanner = Robolectric.buildActivity(CaptureActivity3.class,
                    shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
            // Polls up to 100 rounds for a dialog, each round sleeping 10 ms and advancing looper
            // time by 100 ms.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            assertTrue(scanner.isFinishing());
            AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's positive button offers a retry.
            assertEquals("Try again", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        } finally {
            BehindLicence.leave();
        }
    }

    /** The journey holds terms in each of its cultures; the terms page shows those of the journey's culture (en-CA). */
    @Test
    public void theTermsPageShowsTheTermsOfTheJourneysCultureOnly() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.start_button).performClick();
        idle();
        assertEquals(6, main.getFragmentHelper().getRequestCode());

        // The terms page's HTML is read back from the web view's last loaded data.
        String page = shadowOf((android.webkit.WebView) main.findViewById(R.id.terms_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("You agree that your document and face are checked"));
        // The French terms, also held by the journey, must not appear on an en-CA page.
        assertFalse(page, page.contains("Vous acceptez"));
    }

    /** A journey whose only step (Info) has no guidance slide: the intro slide alone offers "got it", which opens the step. */
    @Test
    public void guidanceWithTheIntroSlideAloneLeadsToTheFirstStep() throws Exception {
        String infoJourney = UUID.randomUUID().toString();
        server.addContext(infoJourney, "Info");
        MainActivity main = start(infoJourney);
        main.findViewById(R.id.start_button).performClick();
        idle();
        main.findViewById(R.id.accept_button).performClick();
        idle();
        assertEquals(5, main.getFragmentHelper().getRequestCode());

        // With no guidance slide for the step, the intro slide must itself show "got it".
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.got_it_button).getVisibility());
        main.findViewById(R.id.got_it_button).performClick();
        idle();
        // "got it" opens the Info step's first page (700) directly.
        assertEquals(700, main.getFragmentHelper().getRequestCode());
    }

    /** Back from the guidance, shown before the first step, to the terms, accepted again: the guidance still leads to the first step. */
    @Test
    public void backFromTheGuidanceToTheTermsKeepsTheWayToTheFirstStep() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.start_button).performClick();
        idle();
        main.findViewById(R.id.accept_button).performClick();
        idle();
        assertEquals(5, main.getFragmentHelper().getRequestCode());

        // The external back returns from the guidance (5) to the terms, so their accept button can
        // be clicked again.
        main.handleExternalBack();
        idle();
        main.findViewById(R.id.accept_button).performClick();
        idle();
        main.findViewById(R.id.got_it_button).performClick();
        idle();
        // After a second acceptance the guidance still leads to the first step (100).
        assertEquals(100, main.getFragmentHelper().getRequestCode());
    }

    /**
     * A session preloaded by LoadController, as startIdentity does without the loading screen; the document
     * reader's licence check ends the load, and the journey starts behind that check.
     */
    private MainActivity start() throws Exception {
        return start(context);
    }

    // Loads a session for the given context and opens MainActivity on it, returning the resumed
    // activity.
    private MainActivity start(String context) throws Exception {
        // A plain activity stands as the host whose context the loader needs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is a fresh random id for each load; the culture is en-CA.
        LoadController loader = new LoadController(context, UUID.randomUUID().toString(), "en-CA");
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Either callback stores its argument, so the wait below can end on a ready journey or on
        // an error code.
        loader.loadAsync(new WRLoadControllerCallBack() {
            @Override
            public void readyToProceedWithIDV(WRClientCallBack clientCallBack) {
                outcome.set(clientCallBack);
            }

            @Override
            public void errorOccurred(int resultID, String errorMessage) {
                outcome.set(resultID);
            }
        }, host, () -> { });
        // The journey context is applied in full before the reader's start answers (or doesn't, with no licence).
        waitFor(() -> outcome.get() != null || loader.getSession().config.Id != null);
        IdvSession session = loader.getSession();
        // With the loading screen off, MainActivity takes the preloaded session from the
        // saved-state extra instead of loading it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("displayLoadingScreen", false).putExtra("clientContext", context)
                .putExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", session);
        // Created and resumed, not laid out: the pages' logic, not their drawing.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create().start().postCreate(null).resume();
        // Runs the tasks posted while resuming, so the first page is in place on return.
        idle();
        return controller.get();
    }

    /**
     * The Mrz step as the journey walks it, up to the MRZ confirm page (7): the passport chosen, its MRZ read
     * by the reader, the scan confirmed, the name and birth date confirmed.
     */
    private static MainActivity scanned(MainActivity main) throws Exception {
        // Leaves the start page for the Mrz step and chooses the passport.
        main.moveToNextStep();
        idle();
        main.findViewById(app.idcard.ViewIds.passportButton).performClick();
        idle();
        // The MRZ reaches the page's fragment as if the reader had read it, with "^" between its
        // two lines.
        app.idcard.ReaderResults.mrzRead(main.getSupportFragmentManager().findFragmentById(app.ui2.ViewIds.fragmentContainer),
                MRZ.substring(0, 44) + "^" + MRZ.substring(44));
        // The first dialog confirms the scan; the submit then opens a second, which confirms the
        // name and birth date.
        confirmDialog(AlertDialog.BUTTON_POSITIVE);
        main.findViewById(app.idcard.ViewIds.submit_button).performClick();
        confirmDialog(AlertDialog.BUTTON_POSITIVE);
        // The page awaited is the MRZ confirm page (7).
        waitFor(() -> main.getFragmentHelper().getRequestCode() == 7);
        assertEquals("PACE-P,BAC-P", main.getState().journeyState.errorMessage); // the MRZ answer's access-control order, which the chip read takes
        return main;
    }

    /** Français (fr-CA, the dialog's second language) chosen in the journey's language dialog. */
    private static void chooseFrench(MainActivity main) throws InterruptedException {
        // Opening the language menu item shows the language dialog.
        main.onOptionsItemSelected(new RoboMenuItem(resources.Ids.menuLanguage));
        idle();
        LanguageDialogFragment dialog = (LanguageDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LanguageDialogFragment");
        ((RadioButton) dialog.getDialog().findViewById(101)).setChecked(true);
        dialog.positiveButton.performClick();
        // Done once the dialog has been dismissed or hidden.
        waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    // Waits for a showing dialog and clicks the given button of it.
    private static void confirmDialog(int button) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Reset after the click, so the next call waits for a newer dialog instead of finding this
        // one again.
        ShadowDialog.reset();
        idle();
    }

    // Runs the main looper's tasks that are due now; unlike waitFor, it does not wait for work on
    // other threads.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and an idle, about 5 s of real time. The assertion
        // then fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
