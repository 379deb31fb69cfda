package liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static journeyserver.JourneyStandIn.await;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jallelor.sdk.JalleLorCallbackLauncher;
import com.jallelor.sdk.cameray.CameraFactory;
import com.jallelor.sdk.face.FaceDetector;
import com.jallelor.sdk.frame.EncodedFrame;
import com.jallelor.sdk.frame.FrameEncoded;
import com.jallelor.sdk.marker.ByteMarker;
import com.jallelor.sdk.marker.PreviewController;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.InitializeApi;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.gif.ShadowGifInfoHandle;
import app.ui2.TestHost;
import journeyserver.JourneyServer;
import journeyserver.JourneyStandIn;
import livenesscamera.ShadowGLSurfaceView;
import livenesscamera.VideoEncoder;
import livenessserver.LivenessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The journey's Liv1 step: Start fetches a token from the journey's stand-in, the SDK's session connects to the
 * liveness stand-in, opens the capture screen on the camera stand-in and streams what the encoder gives; the
 * server's verdict, an error or a cancel ends in the fragment's outcome code, the submission and its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGLSurfaceView.class, ShadowGifInfoHandle.class})
public class LivenessCaptureTest {
    private JourneyServer journey;
    private LivenessServer liveness;
    private TestHost host;
    private JalleLorLivenessFragment page;
    private boolean finished;

    @Rule
    public final TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        String context = UUID.randomUUID().toString();
        String correlation = UUID.randomUUID().toString();
        journey = JourneyStandIn.start(context, "Liv1");
        liveness = new LivenessServer();
        journey.setConfig("IProovSDKBaseUrlV3", liveness.url());
        journey.setConfig("LivenessOptional", true);
        journey.setConfig("LivenessRetries", 1);
        journey.setConfig("LivenessTimeout", 120);
        journey.setConfig("JalleLorAssuranceType", test.getMethodName().startsWith("liveness") ? "LA" : "GPA");
        RestClient.setServiceUrl(journey.url());
        VideoEncoder.install();
        // An information alert still open from another test's screen would hold this page's back.
        app.ui2.AlertDialogHelper.getInstance().resetInformationDialog();
        // The journey's navigator is kept for the first screen that asked for it, which may be another test's.
        Field navigator = com.solvenix.wrcore.util.FragmentNavigator.class.getDeclaredField("instance");
        navigator.setAccessible(true);
        navigator.set(null, null);
        host = Robolectric.buildActivity(TestHost.class).setup().get();
        Shadows.shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdvSession session = host.getState();
        InitializeApi.AttestationConfig device = (InitializeApi.AttestationConfig) await(handler ->
                new InitializeApi.InitializeService(host, session).InitilizeDeviceIntegrityAsync(AppHelper.getAppVersion(), handler));
        await(handler -> new InitializeApi.InitializeService(host, session).InitializeAsync(AppHelper.getAppVersion(), context, correlation, handler));
        session.deviceInfo = (ApplicationConfigApi.ApplicationSettings) await(handler ->
                new ApplicationConfigApi.ApplicationConfigClient(host, session).GetApplicationConfigAsync(context, correlation, handler));
        session.config = (UserJourneyApi.UserJourneyContext) await(handler ->
                new UserJourneyApi.UserJourneyClient(host, session).GetUserJourneyContextAsync(device.Id, 1, context, correlation, "en-CA", handler));
        ConfigManager.getInstance().load(session.config.Configs);
        ConfigManager.getInstance().applyConfig(session);
        // The journey's images, as its loading hands them on.
        for (UserJourneyApi.ResourceImageItem image : session.config.ResourceImages) {
            host.getResourceManager().addImageSource(image.ResourceImageCode, image.Image);
        }
        page = (JalleLorLivenessFragment) Liveness.startLiveness(host, session, () -> finished = true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, PageTitles.pageTitle(300)).commitNow();
        TestHost.idle();
    }

    @After
    public void tearDown() throws Exception {
        CameraFactory.setFrameIntervalMs(100);
        FaceDetector.setBox(null);
        journey.stop();
        liveness.stop();
    }

    /** Waits up to 45 s (past the capture's 30 s limit), the main looper's clock going on with the time that passes. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 45_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
    }

    /** Start on the page, then the capture screen that the SDK opens, with its preview shown. */
    private PreviewController capture() throws Exception {
        page.getView().findViewById(R.id.camera_view_id).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> started.updateAndGet(i -> i != null ? i : Shadows.shadowOf(host.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no capture screen", started.get());
        assertEquals(ByteMarker.class.getName(), started.get().getComponent().getClassName());
        PreviewController screen = Robolectric.buildActivity(ByteMarker.class, started.get()).setup().get();
        for (int i = 0; i < 20; i++) {
            TestHost.idle();
        }
        return screen;
    }

    /** What the device's encoder hands the session: [count] frames, the last one final. */
    private void encode(int count) throws Exception {
        Field session = JalleLorCallbackLauncher.class.getDeclaredField("session");
        session.setAccessible(true);
        Field launcher = JalleLorLivenessFragment.class.getDeclaredField("jalleLorLauncher");
        launcher.setAccessible(true);
        com.jallelor.sdk.frame.StateFlows flows = (com.jallelor.sdk.frame.StateFlows) session.get(launcher.get(page));
        for (int i = 0; i < count; i++) {
            ((kotlinx.coroutines.flow.MutableSharedFlow<FrameEncoded>) flows.getChanges())
                    .tryEmit(new FrameEncoded(new EncodedFrame(new byte[]{1, 2, 3, (byte) i}, i == count - 1, i * 33L, false)));
            for (int wait = 0; wait < 8; wait++) {
                TestHost.idle();
            }
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The liveness record the page submitted to the journey, once it came. */
    private com.google.gson.JsonObject submitted() throws InterruptedException {
        waitFor(() -> !journey.livenessSubmissions.isEmpty());
        assertEquals(1, journey.livenessSubmissions.size());
        return journey.livenessSubmissions.get(0);
    }

    /** Waits for the journey's answer to the submission to reach the page (its dialog), so that it lands in this test. */
    private void answered() throws InterruptedException {
        waitFor(() -> dialogShows(host.getLocalizedString(StringIds.livenessHint)));
        assertTrue(dialogShows(host.getLocalizedString(StringIds.livenessHint)));
    }

    /** Whether a dialog that is showing shows [text]. */
    private static boolean dialogShows(String text) {
        return dialogShowing(text) != null;
    }

    /** The dialog showing [text], or null. */
    private static Dialog dialogShowing(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)).findFirst().orElse(null);
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The camera's frames of a face go through the capture (the screen asks to hold still, then counts down and
     * flashes) and the encoder to the server, the flash's last frame with them.
     */
    @Test
    public void passedCaptureIsSubmittedAs1000() throws Exception {
        FaceDetector.setBox(new RectF(20, 30, 100, 130));
        PreviewController screen = capture();
        String ready = screen.getString(R.string.jallelor__prompt_ready);
        waitFor(() -> screen.textView.getText().toString().equals(ready));
        assertEquals(ready, screen.textView.getText().toString());
        waitFor(() -> liveness.videoFrames() > 0);
        assertEquals(submitted().toString(), "1000", submitted().get("result").getAsString());
        // The flash's colours reached the screen's renderer, the last one in full.
        Object renderer = field(screen.blurView, "controller");
        assertEquals(1f, (float) field(field(renderer, "blendAlphaUniform"), "intensity"), 0f);
        String done = host.getLocalizedString(StringIds.livenessHint);
        waitFor(() -> dialogShows(done));
        ((AlertDialog) dialogShowing(done)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(host.getState().journeyState.livenessRecord.completed);
    }

    /** A server that needs more frames than the capture gives refuses it. */
    @Test
    public void refusedCaptureIsSubmittedAs1001WithTheServersReason() throws Exception {
        liveness.setMinFrames(100_000);
        FaceDetector.setBox(new RectF(20, 30, 100, 130));
        capture();
        com.google.gson.JsonObject record = submitted();
        assertEquals(record.toString(), "1001", record.get("result").getAsString());
        assertTrue(record.toString(), record.get("errorMessage").getAsString().contains("not_enough_frames"));
        answered();
    }

    /** No face in view: the capture's time limit closes the screen as the user would, and the session stops. */
    @Test
    public void captureWithNoFaceEndsAtTheTimeLimit() throws Exception {
        PreviewController screen = capture();
        waitFor(() -> dialogShows(host.getLocalizedString(StringIds.livenessFooter)));
        assertTrue(screen.isFinishing());
        assertTrue(dialogShows(host.getLocalizedString(StringIds.livenessFooter)));
        int frames = liveness.videoFrames();
        Thread.sleep(500);
        assertEquals(frames, liveness.videoFrames());
        assertTrue(journey.livenessSubmissions.isEmpty());
    }

    /** With the LA assurance (the tests named liveness...) the page shows the journey's liveness animation. */
    @Test
    public void livenessAssurancePageShowsItsAnimation() {
        assertNotNull(((android.widget.ImageView) page.getView().findViewById(ViewIds.skipButtonId)).getDrawable());
    }

    /** On a device with an accelerometer the server picks the LA scan: its best frame of each stage goes through the encoder, the last final. */
    @Test
    public void livenessScanWithAnAccelerometerIsSubmittedAs1000() throws Exception {
        for (android.content.Context context : new android.content.Context[]{host, host.getApplication()}) {
            Shadows.shadowOf((android.hardware.SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE))
                    .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        }
        FaceDetector.setBox(new RectF(20, 30, 100, 130));
        PreviewController screen = capture();
        assertEquals(submitted().toString(), "1000", submitted().get("result").getAsString());
        assertEquals(3, liveness.videoFrames());
        // The scan's last state reached the screen.
        assertEquals(screen.getString(R.string.jallelor__step_finish), screen.getBinding().titleTextView.getText().toString());
        answered();
    }

    @Test
    public void unreachableServerIsSubmittedAs9000() throws Exception {
        liveness.stop();
        page.getView().findViewById(R.id.camera_view_id).performClick();
        assertEquals("9000", submitted().get("result").getAsString());
        answered();
    }

    @Test
    public void closingTheCaptureScreenCancelsWith9001() throws Exception {
        PreviewController screen = capture();
        screen.getBinding().closeButtonView.performClick();
        waitFor(() -> dialogShows(host.getLocalizedString(StringIds.livenessFooter)));
        assertTrue(screen.isFinishing());
        assertTrue(dialogShows(host.getLocalizedString(StringIds.livenessFooter)));
        assertTrue(journey.livenessSubmissions.isEmpty());
    }

    @Test
    public void captureAfterTheTimeoutGoesToTheRetryPageWhichStartsAgain() throws Exception {
        capture();
        // The page's countdown runs out (only its own timer: the capture screen's clock stays).
        Field timer = JalleLorLivenessFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((android.os.CountDownTimer) timer.get(page)).onFinish();
        encode(1);
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(PageTitles.pageTitle(301)) != null);
        LivenessRetryFragment retry = (LivenessRetryFragment) host.getSupportFragmentManager().findFragmentByTag(PageTitles.pageTitle(301));
        assertNotNull(retry);
        assertTrue(journey.livenessSubmissions.toString(), journey.livenessSubmissions.isEmpty());
        retry.getView().findViewById(R.id.retry_button_alt_id).performClick();
        TestHost.idle();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag(PageTitles.pageTitle(300)) instanceof JalleLorLivenessFragment);
    }

    @Test
    public void optionalLivenessIsSkippedThroughBothWarnings() throws Exception {
        page.getView().findViewById(R.id.retry_button_id).performClick();
        TestHost.idle();
        assertTrue(dialogShows(host.getLocalizedString(StringIds.skipWarningTitle)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertTrue(dialogShows(host.getLocalizedString(StringIds.skipWarningMessage)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> finished);
        assertTrue(finished);
        assertEquals("", submitted().get("result").getAsString());
    }
}
