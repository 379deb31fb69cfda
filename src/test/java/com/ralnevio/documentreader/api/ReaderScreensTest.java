/*
 * Drives the document reader's capture, RFID and crop screens under Robolectric, with
 * ShadowNativeWrapper installed as a shadow and BehindLicence entered before each test and left
 * after it. Most tests go through openScanner. It launches the reader with a completion that
 * records the result code and error, builds the camera-permissions activity the launch starts,
 * then builds the scanner that activity starts. It then waits in idle until a code arrives. The
 * shared action field starts at -1, and each test asserts the code a screen ends with: after a
 * close, a refused frame, a back press or a crop. openCrop builds on openScanner by answering the
 * scan itself so that the crop screen opens.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.docreader.result.DocumentResult;
import app.docreader.result.GraphicsData;
import app.docreader.result.ScanMetrics;

import ble.error.DeviceErrorException;

import camerafeed.ImageFileCamera;

import com.ralnevio.core.ShadowNativeWrapper;
import com.ralnevio.documentreader.api.ble.RegulaBleService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeWrapper.class)
public class ReaderScreensTest {
    private static final File DOCUMENT = new File("stubs/camerafeed/document.png");
    /**
     * Result code from the reader's completion; -1 means no completion has run yet, which is what
     * idle polls for.
     */
    private final AtomicInteger action = new AtomicInteger(-1);
    /**
     * Error handed to the completion, kept so a test can check the message the scan ended with.
     */
    private final AtomicReference<DeviceErrorException> error = new AtomicReference<>();
    private Application context;

    @Before
    public void enter() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Entered here and left in leave, so the licence state never carries from one test into
        // the next.
        BehindLicence.enter();
    }

    @After
    public void leave() {
        BehindLicence.leave();
    }

    /**
     * Pumps the main looper until the completion has set a code, giving up after 100 rounds. Each
     * round advances looper time by 50 ms and sleeps 20 ms of real time, so at most about 5 s of
     * looper time and 2 s of real time pass. The sleep lets work on other threads progress between
     * rounds.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 100 && action.get() < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private CaptureActivity3 openScanner() throws InterruptedException {
        // The camera permission and a camera 0 must exist before the launch, or the scanner has no
        // camera to open.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The launch does not start the scanner directly: the first started activity is the
        // permissions screen, and building it starts the scanner. Both intents must therefore be
        // taken in this order.
        DocumentReader.getInstance().launch(context, 0, (code, result, e) -> {
            error.set(e);
            action.set(code);
        });
        Intent permissions = shadowOf(context).getNextStartedActivity();
        Robolectric.buildActivity(com.ralnevio.common.CameraPermissionsActivity.class, permissions).setup();
        Intent scanner = shadowOf(context).getNextStartedActivity();

        // setup runs create, start and resume, and the idle that follows lets the scanner's
        // fragments and camera start before it is returned.
        CaptureActivity3 screen = Robolectric.buildActivity(CaptureActivity3.class, scanner).setup().get();
        idle();
        return screen;
    }

    @Test
    public void cameraScreenTakesFramesUntilClosed() throws Exception {
        CaptureActivity3 screen = openScanner();
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(ViewIds.overlayContainer));
        // The camera fragment is found by its tag and used as the preview callback, so frames can
        // be pushed into it directly.
        Camera.PreviewCallback camera = (Camera.PreviewCallback) screen.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        // Feeds five 640 by 480 preview frames made from the document image.
        new ImageFileCamera(DOCUMENT, 640, 480).feed(camera, 5);
        screen.onButtonClick(ViewIds.closeButton);
        idle();

        // Closing after the frames ends the scan with code 3 and finishes the screen.
        assertEquals(3, action.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scanSendsTheCameraFramesToTheCore() throws Exception {
        CaptureActivity3 screen = openScanner();
        Camera.PreviewCallback camera = (Camera.PreviewCallback) screen.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        // No close here: the frames alone must end the scan, so idle returns only once the
        // completion has run.
        new ImageFileCamera(DOCUMENT, 640, 480).feed(camera, 5);
        idle();

        // The stand-in core, holding no licence, refuses the frame: the scan ends with its answer.
        assertEquals(4, action.get());
        assertEquals("Something went wrong with online license processing", error.get().getMessage());
        assertTrue(screen.isFinishing());
    }

    /** A tap on the preview, on a camera with focus areas, draws the focus square at once. */
    @Test
    public void tapOnThePreviewDrawsTheFocusSquare() throws Exception {
        // Camera 0's parameters are given one focus area and the camera is released, all before
        // openScanner, so the scanner sees focus areas when it opens the same camera.
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        shadowOf(parameters).setMaxNumFocusAreas(1);
        device.setParameters(parameters);
        device.release();
        CaptureActivity3 screen = openScanner();
        View square = screen.findViewById(ViewIds.rectangleOverlay);
        // Cleared after the scanner has settled, so the later check only sees a redraw caused by
        // the tap.
        shadowOf(square).clearWasInvalidated();
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10, 10) with the same time make a tap rather than a drag.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // 500 ms of looper time lets any posted redraw run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        assertTrue(shadowOf(square).wasInvalidated());
        // The scanner is closed and its completion awaited so that no scan is left running.
        screen.onButtonClick(ViewIds.closeButton);
        idle();
    }

    @Test
    public void bleScreenWaitsForTheReaderThatNeverConnects() throws Exception {
        // With the UV torch on and the FullAuth scenario, the test expects the scanner to start
        // the BLE service and show its indicator.
        app.scan.Functionality.setUvTorch(DocumentReader.getInstance().getProcessingSettings(), true);
        DocumentReader.getInstance().getProcessParams().setScenario("FullAuth");
        // Binding to the BLE service returns the binder of a service built by Robolectric, so the
        // bind succeeds without a reader device.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, RegulaBleService.class),
                Robolectric.setupService(RegulaBleService.class).onBind(null));

        CaptureActivity3 screen = openScanner();
        assertEquals(RegulaBleService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.bleIndicator).getVisibility());
        // No device ever answers, so the wrapper stays unconnected while the screen waits.
        assertFalse(screen.bleWrapper.isConnected());

        screen.onButtonClick(ViewIds.closeButton);
        idle();
        assertEquals(3, action.get());
    }

    @Test
    public void rfidScreenWaitsForTheChipUntilCancelled() throws Exception {
        // NFC hardware, the NFC permission and the NFC system feature are all set so that the RFID
        // screen can start waiting for a chip.
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context).grantPermissions(Manifest.permission.NFC);
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        // The RFID screen is built directly rather than through launch, so the completion it
        // reports to is set here.
        DocumentReader.getInstance().setPendingCompletion((code, result, e) -> action.set(code));
        RfidActivity screen = Robolectric.buildActivity(RfidActivity.class).setup().get();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(StringResIds.defaultMessage),
                ((TextView) screen.findViewById(ViewIds.sdkInfo)).getText().toString());

        // The back press reports code 3 at once; no idle is needed before the assertion.
        screen.onBackPressed();
        assertEquals(3, action.get());
    }

    /**
     * The scan of the "Crop" scenario, answered as the core would with the document's picture and
     * the given document positions, goes on to the crop screen.
     */
    private CropImageActivity openCrop(ScanMetrics... positions) throws Exception {
        // The Crop scenario with manual crop makes a finished scan go on to the crop screen.
        DocumentReader.getInstance().getProcessParams().setScenario("Crop");
        DocumentReader.getInstance().getProcessParams().manualCrop = true;
        CaptureActivity3 scanner = openScanner();
        // NO_WRAP keeps the Base64 text on one line, so it fits inside the JSON string below.
        String image = Base64.encodeToString(Files.readAllBytes(DOCUMENT.toPath()), Base64.NO_WRAP);
        DocumentResult results = new DocumentResult();
        // A single graphics field carries the whole document image as the scan's picture.
        results.graphics = GraphicsData.fromJson(new JSONObject(
                "{\"fieldList\":[{\"fieldType\":207,\"source\":1,\"page_idx\":0,\"lightIndex\":6,\"value\":\"" + image + "\"}]}"));
        // The given positions become the result's lines; with none, the crop screen has no
        // position at all.
        results.lines.addAll(java.util.Arrays.asList(positions));
        // The result is also stored as the reader's last result, besides being passed to onAction.
        DocumentReader.getInstance().lastResults = results;
        // Answering with code 0 completes the scan at once. getAndSet(-1) checks that code and
        // resets the field, so the next idle waits for the crop screen's own completion.
        scanner.onAction(0, results, null);
        assertEquals(0, action.getAndSet(-1));

        // The crop screen is built from the intent the scanner started.
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    @Test
    public void cropScreenOpensAfterTheScanAndRecognizesTheChosenCorners() throws Exception {
        CropImageActivity screen = openCrop();
        // The click handler is given a null view; it only needs to be invoked.
        screen.onCropButtonClicked(null);
        idle();

        // Recognising the chosen corners ends with code 4 and finishes the crop screen.
        assertEquals(4, action.get());
        assertTrue(screen.isFinishing());
    }

    /**
     * With no document position found (its corners all 0) the corners fall back to the whole
     * image, here shown shrunk on a narrow screen.
     */
    @Test
    @Config(qualifiers = "w100dp")
    public void cropFallsBackToTheWholeImage() throws Exception {
        // One ScanMetrics with default values stands for a position whose corners are all 0.
        CropImageActivity screen = openCrop(new ScanMetrics());
        Map<?, ?> corners = ((CropFragment) screen.getSupportFragmentManager().findFragmentByTag("cropFragmentTag")).getCropPoints();

        // Keys 0 to 3 are top-left, top-right, bottom-left and bottom-right. The image's corners
        // are shown 160 by 120 on the narrow screen.
        assertEquals(new PointF(0, 0), corners.get(0));
        assertEquals(new PointF(160, 0), corners.get(1));
        assertEquals(new PointF(0, 120), corners.get(2));
        assertEquals(new PointF(160, 120), corners.get(3));
    }
}
