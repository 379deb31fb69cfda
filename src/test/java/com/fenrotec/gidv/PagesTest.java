/*
 * Runs MainActivity in Robolectric against a local AppServer and moves through its pages by
 * tapping views, pressing up and answering dialogs. The await helper polls the fragment in the
 * activity's container until it is of the expected class, alternating 100 ms of looper time with
 * 25 ms of real sleep so that server responses coming back on other threads can arrive. setUp sets
 * the trust store, points the static RestClient at the server, reports Wi-Fi and waits for the
 * onboarding page, so every test starts there. tearDown stops the server and clears camera.image,
 * which only the QR test sets. Two tests advance the looper clock by long spans to fire the app's
 * timers.
 */
package com.fenrotec.gidv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenrotec.appbase.restapi.RestClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import app.binding.ProgressBinding;
import app.fragments.OnBoardingFragment;
import app.gif.ShadowGifInfoHandle;
import app.fragments.RootCheck;
import app.ui.ViewIds;
import appserver.AppServer;
import camerafeed.ShadowImageFileCamera;
import camerafeed.ShadowSurfaceView;
import playservices.ShadowBarcodeDetector;
import start.StartRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** MainActivity's pages against the app server's stand-in: the way in (by code, by the QR scan), the back map, the about box, the session timer. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Shared by openJourney and securityCodeSentTo, so the code is read back for the same number
     * the journey was opened with.
     */
    private static final String MOBILE = "+447700900123";
    private AppServer server;
    private MainActivity activity;

    /** The device is on Wi-Fi. */
    static void onWifi() {
        // Gives the active network capabilities that contain only the Wi-Fi transport;
        // StartFragmentTest calls this too, always before its activity is built.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "stubs/appserver/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", AppServer.KEY_STORE_PASSWORD);
        server = new AppServer(Paths.get("stubs/appserver"));
        RestClient.setup(RootCheck.paths, server.url(), MainActivity.class);
        onWifi();
        // Built only after RestClient and the network are set, since the first page starts calling
        // the server as soon as the activity is set up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(OnBoardingFragment.class);
    }

    @After
    public void tearDown() {
        server.stop();
        // System properties live for the whole JVM, so camera.image would otherwise leak into
        // later tests.
        System.clearProperty("camera.image");
    }

    private Fragment page() {
        // The current page is whichever fragment sits in the container with id
        // app.fragments.ViewIds.titleText; page() is null while none is attached.
        return activity.getSupportFragmentManager().findFragmentById(app.fragments.ViewIds.titleText);
    }

    /** Runs the app on while the server answers, until the page shows. */
    private void await(Class<? extends Fragment> page) throws InterruptedException {
        // Up to 200 rounds, 20 s of looper time, and it stops as soon as the expected page shows.
        for (int i = 0; i < 200 && !page.isInstance(page()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // On timeout this fails naming both classes; if no fragment is attached, page() is null
        // and getClass throws instead.
        assertEquals(page, page().getClass());
    }

    private void tap(int id) {
        // performClick runs the listener at once, but any server call it starts still needs an
        // await.
        activity.findViewById(id).performClick();
    }

    /** Content without the onboarding page's texts: the page shows its own title, body and button. */
    @Test
    public void onboardingWithoutItsTextsShowsItsOwn() throws Exception {
        // Works on a copy so that editing content.json leaves the shared stubs directory untouched
        // for other tests.
        Path dir = Files.createTempDirectory("appserver");
        for (Path file : Files.newDirectoryStream(Paths.get("stubs/appserver"))) {
            Files.copy(file, dir.resolve(file.getFileName()));
        }
        Path content = dir.resolve("content.json");
        // The group keeps the suffix, so "onboardingBody" becomes "unusedBody"; none of the three
        // onboarding keys is left in the content.
        Files.writeString(content, Files.readString(content).replaceAll("\"onboarding(Title|Body|PrimaryButton)\"", "\"unused$1\""));
        // Stops the server from setUp before serving the copy; RestClient is pointed at the new
        // URL and a new activity is built, because the first one already loaded the unedited
        // content.
        server.stop();
        server = new AppServer(dir);
        RestClient.setup(RootCheck.paths, server.url(), MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(OnBoardingFragment.class);
        ProgressBinding onboarding = ProgressBinding.bind(page().requireView());
        assertEquals("Confirm your identity", onboarding.includedPanel.titleText.getText().toString());
        assertEquals("Prove your identity with your phone.", onboarding.includedPanel.bodyText.getText().toString());
        assertEquals("Continue", onboarding.actionButton.getText().toString());
    }

    @Test
    public void connectsByCodeAndConfirmsThePersonBeforeTheJourney() throws Exception {
        String journey = server.openJourney("person@mail.example", MOBILE, null, null);
        tap(ViewIds.viewIdK0);
        await(CodeSelectorFragment.class);
        tap(app.fragments.ViewIds.containerView);
        await(ConnectionCodeFragment.class);
        // claimCode ties the connection code the app shows, kept in appSettings, to the open
        // journey and returns true when the server accepts; the app only moves on to confirming
        // the person after that.
        assertTrue(server.claimCode(activity.appSettings.connectionCode, journey));
        await(ConfirmIdentityFragment.class);
        tap(ViewIds.buttonListSecondaryButton);
        await(SecurityCodeFragment.class);

        // A wrong code goes back to choosing where to send one.
        ((EditText) activity.findViewById(ViewIds.pinEntryInput)).setText("000000");
        tap(ViewIds.pinEntrySubmitButton);
        // Up to 100 rounds for the error dialog; getLatestDialog is null until any dialog has been
        // shown.
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button of that dialog returns to ConfirmIdentityFragment, where another
        // code can be requested.
        await(ConfirmIdentityFragment.class);

        tap(ViewIds.buttonListSecondaryButton);
        await(SecurityCodeFragment.class);
        ((EditText) activity.findViewById(ViewIds.pinEntryInput)).setText(server.securityCodeSentTo(MOBILE));
        // Submitting the issued code moves on to WaitToConnectFragment.
        tap(ViewIds.pinEntrySubmitButton);
        await(WaitToConnectFragment.class);
    }

    @Test
    @Config(shadows = {ShadowGifInfoHandle.class, ShadowBarcodeDetector.class, ShadowBarcodeDetector.ShadowBuilder.class, ShadowImageFileCamera.class, ShadowSurfaceView.class})
    public void scansTheWebsitesQrCodeToConfirmThePerson() throws Exception {
        String journey = server.openJourney("person@mail.example", MOBILE, null, null);
        // StartRun.qrCode makes an image file holding the start link with the journey's
        // correlation id, and the camera shadows in @Config feed that file as the camera picture.
        System.setProperty("camera.image", StartRun.qrCode("https://app.example/start?correlationId=" + journey).getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission and one camera entry let the scan page find a usable camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        tap(ViewIds.viewIdK0);
        await(CodeSelectorFragment.class);
        tap(app.fragments.ViewIds.cancelButton);
        await(QRScanFragment.class);
        tap(app.fragments.ViewIds.closeButton);
        // The scan page asked for QRCameraActivity for a result; Robolectric only records that
        // intent, so the test builds the camera activity from it.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        QRCameraActivity camera = Robolectric.buildActivity(QRCameraActivity.class, scan.intent).setup().get();
        // The camera finishes once it has decoded the image; up to 200 rounds are allowed.
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // Hands the camera's result code and intent back to MainActivity, as the system would
        // after it finishes.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        await(ConfirmIdentityFragment.class);
    }

    @Test
    public void aNewCodeThatComesAfterThePageIsLeftIsStillKept() throws Exception {
        tap(ViewIds.viewIdK0);
        await(CodeSelectorFragment.class);
        tap(app.fragments.ViewIds.containerView);
        await(ConnectionCodeFragment.class);
        // Kept so the loop below can tell when a new code replaces it.
        String first = activity.appSettings.connectionCode;
        // Asks for a new code as the page is left: the page's view is gone when the code comes.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        tap(ViewIds.textProgressCaption);
        await(CodeSelectorFragment.class);
        // Polls until the stored code changes, showing the code that arrives after the view is
        // gone is still saved.
        for (int i = 0; i < 100 && first.equals(activity.appSettings.connectionCode); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertNotEquals(first, activity.appSettings.connectionCode);
    }

    @Test
    public void upGoesBackOnlyWhereTheMapSays() throws Exception {
        RoboMenuItem up = new RoboMenuItem(android.R.id.home);
        // Jumps straight to page 3; up then goes to CodeSelectorFragment, then to onboarding, and
        // a further up stays on onboarding.
        activity.navigateTo(3);
        activity.onOptionsItemSelected(up);
        await(CodeSelectorFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // page 3's polling ended with its view
        activity.onOptionsItemSelected(up);
        await(OnBoardingFragment.class);
        activity.onOptionsItemSelected(up);
        // Onboarding has nowhere to go back to, so up leaves it showing.
        await(OnBoardingFragment.class);
    }

    @Test
    public void aboutLinksTheAppsOpenSourceList() throws Exception {
        await(OnBoardingFragment.class);
        // The menu item with id progressView starts AboutBoxActivity; the test builds it from the
        // started intent.
        activity.onOptionsItemSelected(new RoboMenuItem(app.fragments.ViewIds.progressView));
        AboutBoxActivity about = Robolectric.buildActivity(AboutBoxActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        about.findViewById(ViewIds.viewIdLowerC).performClick();
        // The about box's click starts OpenSourceAttestationActivity, which is built the same way
        // from its intent.
        OpenSourceAttestationActivity list = Robolectric.buildActivity(OpenSourceAttestationActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("About", list.getSupportActionBar().getTitle().toString());
        // The list page loads its content into a WebView; the shadow records the last URL it was
        // given.
        assertEquals("https://website.example/app/open-source", shadowOf((android.webkit.WebView) list.findViewById(ViewIds.viewIdLowerF)).getLastLoadedUrl());
    }

    @Test
    public void idleSessionIsWarnedThenEnded() throws Exception {
        activity.navigateTo(2);
        await(CodeSelectorFragment.class);
        // SessionLength 1800 s, SessionTimeoutWarningLeadTime 120 s (content.json).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1679));
        // 1679 s is one second before the warning at 1800 − 120 = 1680 s, so no dialog may show
        // yet.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds reach 1681 s, past 1680, and the warning dialog shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // 120 more seconds reach 1801 s, past the 1800 s session length, and the activity
        // finishes.
        assertTrue(activity.isFinishing());
    }
}
