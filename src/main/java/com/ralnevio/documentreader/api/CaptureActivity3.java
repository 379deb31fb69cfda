/*
 * Runs a camera document-capture screen. Preview frames enter through processFrame, pass a chain
 * of gates (skipped start frames, focus, motion and animation pauses, BLE torch state) and are
 * wrapped by createFrameData. They are then handed to DocumentReader on short-lived executors, and
 * the results return through onAction. The status field selects the stage: 1 keeps scanning, 102
 * collects flash-lit frames, 103 collects IR frames on the auth camera, and 0 stops frame
 * handling. ReaderState flags and FRAME_LOCK coordinate the camera, executor, sensor and main
 * threads. An orientation change rebuilds the overlay fragment, whose onViewReady reapplies the UI
 * settings and resumes multipage capture.
 */
package com.ralnevio.documentreader.api;

import app.camera.FrameListener;
import app.camera.ColorRes;
import app.camera.DimenRes;
import app.camera.VideoCameraFragment;
import camera.VideoCameraFragmentAlt;
import camera.VideoCameraFragmentDefault;
import app.docreader.result.DocumentResult;
import app.docreader.result.FieldGroup;
import app.docreader.result.FieldSet;
import app.docreader.result.FieldValue;
import app.docreader.result.ScanMetrics;
import app.docreader.result.ScenarioInfo;
import app.docparams.FaceMetadata;
import app.ui3.Id3Helper;
import app.docparams.ImageParams;
import app.docparams.OneShotParams;
import app.flashlight.FlashController;
import app.model.NamedItem;
import app.smartcard.SmartCardListener;
import app.ui3.ScannerChecks;
import ble.error.DeviceErrorException;
import callbacks.ActionListener;
import device.callbacks.CardReaderCallbackAdapter;
import util.DeviceInfo2;
import util.Logger2;
import util.ZoomMath;
import scan.ScanTask;
import scan.ScanTaskImpl;
import rotation.Rotations;
import session.SessionHolder;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.internal.utils.FaceExtractor;
import com.ralnevio.documentreader.api.internal.utils.ImageParamsUtils;
import com.ralnevio.documentreader.api.internal.utils.ImageUtils;
import com.ralnevio.documentreader.api.internal.utils.BitmapBase64;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CaptureActivity3 extends BleActivity implements FrameListener, ReaderOverlayFragment.OverlayCallback, SensorEventListener, ActionListener {

  /**
   * Static monitor shared by every instance; it serialises writes to thumbnailImage, status,
   * animationPause, deviceMoving and skippedFrames between the camera callback, the sensor
   * callbacks, the executors and the main thread.
   */
  private static final Object FRAME_LOCK = new Object();
  /**
   * Comes from ScanSettings.getScenarioMode. 1 makes the first capture press switch to 0 and start
   * a session, 2 combined with a usable torch enables full-auth mode, and any non-zero value stops
   * startCaptureSession from creating a recording task.
   */
  private int captureMode;
  private ScanTask scanTask;
  private int resultCode;
  /**
   * Base64 strings of pictures collected in process mode 0, guarded by bitmapsLock; once the count
   * reaches the pages limit the list is handed to finishWithList.
   */
  protected ArrayList pendingImages;
  private NamedItem scanItem;
  private int titleVisibility;
  private int messageVisibility;
  private boolean closing;
  /**
   * Set by startCameraFragment so the next onCameraSwitched keeps the running capture session
   * instead of resetting it; cleared again at the end of onCameraSwitched.
   */
  private boolean cameraFragmentRecreated;
  /**
   * Previous linear-acceleration sample (with lastAccelY and lastAccelZ), compared against the
   * next accepted sample to detect motion.
   */
  private float lastAccelX;
  /**
   * Single-thread scheduler that retries recognizeTakenPicture every 100 ms until a picture is
   * accepted; shut down there or in onDestroy.
   */
  private ScheduledExecutorService pictureExecutor;
  private float lastAccelY;
  private float lastAccelZ;
  private boolean deviceMoving;
  /**
   * While true, processFrame ignores frames; set during the page-turn message and cleared by a
   * timer or by onAnimating(false).
   */
  private boolean animationPause;
  /**
   * titleLocked and messageLocked keep custom texts from onResultsReady on screen by making
   * showMessageDelayed drop later text of that kind.
   */
  private boolean titleLocked;
  private boolean messageLocked;
  private boolean helpAnimationShown;
  private boolean overlayReady;
  private boolean closeButtonShown;
  private boolean skipButtonShown;
  private boolean cameraStarted;
  /**
   * Gates continueNextPage, so the several places that call it advance the page only once per
   * pending page.
   */
  private boolean nextPagePending;
  private boolean pauseOnFocus;
  /**
   * Makes the next onOrientationChange apply even when the computed orientation equals the current
   * one; set for the landscape-forced mode in onResume.
   */
  private boolean forceOrientationUpdate;
  /**
   * Set when a flash cycle is requested and cleared by onStopFlashingWithDelay; on non-chameleon
   * devices it keeps requestFlashing from starting a second cycle.
   */
  private boolean flashingRequested;
  /**
   * True between starting the automatic torch re-shot and its result; it suppresses the
   * check-failed guide message meanwhile.
   */
  private boolean torchShotPending;
  private ScenarioInfo scenarioInfo;
  private String zoomMode;
  private SensorManager sensorManager;
  private Sensor linearAccelerationSensor;
  private Sensor lightSensor;
  private Sensor accelerometer;
  private OrientationEventListener orientationListener;
  private FaceExtractor faceExtractor;
  private RelativeLayout overlayContainer;
  private ScaleGestureDetector scaleDetector;
  private RelativeLayout cameraContainer;
  private GestureDetector gestureDetector;
  private View backgroundView;
  /**
   * Start of the current flash cycle; the timing results and fullAuthTime are measured from it.
   */
  private long flashStartTime;
  private ReaderOverlayFragment overlay;
  private int cameraCount;
  /**
   * Result of the last page that asked for more pages; restored into lastResults when the user
   * skips or closes.
   */
  private DocumentResult previousResults;
  /**
   * Scenario that was active before Locate mode replaced it in onCreate; finishScan and the Locate
   * branch of onAction put it back.
   */
  private String savedScenario;
  /**
   * -1 until resolved, then 0, 1 or 2 as computed by onOrientationChange or forced by onResume.
   */
  private int orientation = -1;
  /**
   * Stage marker written from onAction results and by processFrame; starts at 1 so live scanning
   * begins immediately.
   */
  private int status = 1;
  /**
   * Angle at the last accepted orientation change; onOrientationChange uses it for a 15-degree
   * hysteresis.
   */
  private int lastOrientationAngle = -1;
  /**
   * Page counter advanced by continueNextPage; it selects which entry of documentResults.lines
   * feeds the guide messages.
   */
  private int pageIndex = 0;
  /**
   * Time of the last accepted linear-acceleration sample; samples closer than 30 ms to it are not
   * compared.
   */
  private long lastSensorTime = 0L;
  private final ReaderState state = new ReaderState();
  private boolean torchLocked = false;
  private boolean destroyed = false;
  private long switchStartTime = System.currentTimeMillis();
  /**
   * Milliseconds the IR stage took; written into documentResults.count when the status-103 result
   * arrives.
   */
  private long fullAuthTime = 0L;
  /**
   * Camera index used for the IR stage, from ScanSettings.getAuthCameraId; compared with the
   * current camera index to pick the light value, zoom mode and stage logic.
   */
  private int authCameraId = -1;
  private final Object bitmapsLock = new Object();

  /**
   * Result callback of the recording task. Code 2 and a missing output file end it early;
   * otherwise it requires the reader's activity reference to hold a value, and requireNonNull
   * throws NullPointerException if it does not.
   */
  private static void releaseSession(int i, String str) {
    if (i == 2) {
      return;
    }
    if (!new File(str).exists()) {
      return;
    }
    if (DocumentReader.getInstance().activityRef != null) {
      java.util.Objects.requireNonNull(DocumentReader.getInstance().activityRef.get());
    }
  }

  /**
   * Posted after the page-turn message time so frames flow again when no swap animation runs.
   */
  private void clearAnimationPause() {
    synchronized (FRAME_LOCK) {
      animationPause = false;
    }
  }

  /**
   * Runs on an executor from startProcessing; holding bitmapsLock keeps it from reading the list
   * while collectPage is still adding to it.
   */
  private void flushPendingBitmaps() {
    synchronized (bitmapsLock) {
      ArrayList list = pendingImages;
      if (list != null && list.size() > 0) {
        finishWithList(pendingImages);
      }
    }
  }

  /**
   * Overlay callback. When an animation ends, the current orientation is fed back in as an angle
   * so any layout update that was held during the animation can be applied.
   */
  @Override
  public void onAnimating(boolean z) {
    animationPause = z;
    if (!z) {
      onOrientationChange(Rotations.toDegrees(orientation));
    }
  }

  /**
   * Drops the cached thumbnail and sets cropEnabled. true lets processFrame start a new
   * recognition and false blocks it, so onPause and the torch switch pass false while onResume and
   * onRecognitionIdle pass true.
   */
  private void setFrameState(boolean z) {
    Logger2.log("Recognition task frame finished without frame: " + z);
    synchronized (FRAME_LOCK) {
      state.thumbnailImage = null;
      state.cropEnabled = z;
    }
  }

  /**
   * Starts recognition of one cached live frame. If OCR is switched off or the frame is empty,
   * cropEnabled is set back to true so the next frame can try; otherwise it stays false until
   * onAction releases it.
   */
  private void recognizeImageProcessing(FrameData thumbnail) {
    Logger2.log("recognizeImageProcessing");

    // Stop if OCR not requested
    if (!state.ocrEnabled) {
      state.cropEnabled = true;
      Logger2.log("Do not send frame to core");
      return;
    }

    // A frame with zero width or height counts as empty data, like a null buffer.
    if (thumbnail != null && thumbnail.getBuffer() != null && thumbnail.getImageData().width != 0
        && thumbnail.getImageData().height != 0) {
      Logger2.log("Recognition process has started");
      state.cropEnabled = false;
      state.currentFrame = thumbnail;
      // A fresh executor runs recognizeFrame off the calling thread; calling shutdown right after
      // execute still lets the queued task run and then ends the thread.
      ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
      frameExecutor.execute(this::recognizeFrame);
      frameExecutor.shutdown();
      return;
    }

    Logger2.log("Empty data to recognition frame");
    state.cropEnabled = true;
  }

  /**
   * Sends a multi-light set (4 or 6 FrameData from the full-auth stages) for recognition. Calls
   * are dropped while a recognition is running, that is while cropEnabled is false.
   */
  private void recognizeSerialImages(FrameData... frameDataArr) {
    Logger2.log("recognizeSerialImages: starting recognizing serial images");

    // Stop if OCR not requested
    if (!state.ocrEnabled) {
      Logger2.log("Do not send frames to core");
      state.cropEnabled = true;
      return;
    }
    // Stop if frame processing and recognition is in progress
    if (!state.cropEnabled) {
      Logger2.log("Skip recognize image frames");
      return;
    }
    // Marks the serial recognition as running; onBackPressed ignores back presses until onAction
    // clears the flag.
    state.dataValid = true;

    // Allow OCR to process one frame only
    state.cropEnabled = false;
    // The flash button stays hidden while the set is recognized; onAction shows it again according
    // to the settings.
    setFlashVisibility(false);

    Executors.newSingleThreadExecutor().execute(() -> recognizeFrames(frameDataArr));
  }

  /**
   * Turns all torch lights off before unbinding; chameleon devices drive IR and UV through
   * FlashController instead of BLE.
   */
  @Override
  protected void unbindBleService() {
    BLEWrapper wrapper = bleWrapper;
    if (wrapper != null) {
      wrapper.requestTurnOffAll();
    }
    if (DeviceInfo2.isChameleon()) {
      FlashController.disableIr();
      FlashController.disableUv();
    }
    super.unbindBleService();
  }

  @Override
  protected SmartCardListener getBleCallback() {
    return bleCallback;
  }

  /**
   * Stops the orientation listener and the motion and light sensors. The accelerometer is not
   * unregistered here because onSensorChanged removes it after its first event.
   */
  private void disableSensors() {
    OrientationEventListener listener = orientationListener;
    if (listener != null) {
      listener.disable();
    }
    Sensor linearSensor = linearAccelerationSensor;
    if (linearSensor != null) {
      sensorManager.unregisterListener(this, linearSensor);
    }
    Sensor light = lightSensor;
    if (light != null) {
      sensorManager.unregisterListener(this, light);
    }
  }

  /**
   * Starts one flash cycle and returns whether it did. It refuses while a cycle is active, then
   * clears all six collected images so processCoupleImages starts empty. It locks the torch on and
   * starts flashing. The bleCallback flash events then set flashEnabled, uvFlashFinished and
   * faceEnabled in turn, which decide which image processCoupleImages stores next.
   */
  private boolean requestFlashing() {
    if (DeviceInfo2.isChameleon()) {
      if (FlashController.flashing || FlashController.uvActive) {
        Logger2.log("Already flashing chameleon");
        return false;
      }
    } else {
      BLEWrapper wrapper = bleWrapper;
      if (wrapper == null || flashingRequested || wrapper.isFlashing() || bleWrapper.isCommandWriting()) {
        Logger2.log("Already flashing using 1120 or 1110");
        return false;
      }
    }

    Logger2.log("Start request flashing");
    state.irImage = null;
    state.uvImage = null;
    state.mrzImage = null;
    state.signatureImage = null;
    state.whiteLightImage = null;
    state.portraitImage = null;
    flashingRequested = true;
    flashStartTime = System.currentTimeMillis();

    VideoCameraFragment fragment = camera;
    if (fragment != null) {
      fragment.setTorch(true, true);
      torchLocked = true;
    }

    // Frames are taken even while the device moves, because the flash sequence runs on a timer.
    state.motionPause = false;

    if (DeviceInfo2.isChameleon()) {
      FlashController.startFlashing(bleCallback);
    } else {
      bleWrapper.requestFlashing();
    }
    return true;
  }

  /**
   * Full-auth mode needs captureMode 2 plus a torch device: a chameleon device, or a connected BLE
   * torch when the scenario asks for it.
   */
  private boolean isFullAuthMode() {
    return captureMode == 2 && canUseTorch();
  }

  /**
   * Builds ImageParams for a width, height and format. The light value is chosen in this order:
   * auth camera with a torch connection (chameleon counts as connected) gives 24, else torch on
   * gives 67108870, else 6. For example, a connected BLE torch on the auth camera yields 24
   * whatever the torch state.
   */
  private ImageParams createImageParams(int i, int i2, int i3) {
    boolean connected;
    if (!DeviceInfo2.isChameleon()) {
      BLEWrapper wrapper = bleWrapper;
      connected = wrapper != null && wrapper.isConnected();
    } else {
      connected = true;
    }
    int light = ScanSettings.isSameValue(camera.getCameraIndex(), authCameraId) && connected
        ? 24
        : camera.isTorchOn() ? 67108870 : 6;
    return ImageParamsUtils.createParams(camera, i, i2, i3, orientation, light);
  }

  private void finishWithList(List list) {
    handler.post(this::onFocusReady);
    closing = true;
    ScanSettings.getProcessParams();
    throw null;
  }

  /**
   * Camera mode 2 selects the alternative fragment; every other value selects the default one.
   */
  private VideoCameraFragment createCameraFragment() {
    return ScanSettings.getCameraMode() == 2 ? new VideoCameraFragmentAlt() : new VideoCameraFragmentDefault();
  }

  /**
   * Shutter callback of takePicture: shows the processing title and spinner while the picture is
   * decoded.
   */
  private void showReadyFrame() {
    showMessage(true, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.processingTitle));
    overlay.setProgressVisible(true);
    overlay.fadeOutHeader();
  }

  /**
   * The switch start time feeds the timing log in onCameraSwitched; the focus settings are applied
   * before switching.
   */
  private void switchCameraTo(int i) {
    switchStartTime = System.currentTimeMillis();
    updateCameraSettings();
    camera.switchCamera(i);
  }

  /**
   * Cycles through the cameras, wrapping past the last one: with 2 cameras, index 1 goes to 2,
   * which wraps to 0. Results and the recording task are discarded because they belong to the old
   * camera.
   */
  private void toggleCamera() {
    int i = camera.getCameraIndex() + 1;
    switchCameraTo(i >= cameraCount ? 0 : i);
    overlay.setCaptureImage(ViewSettings.getIconBackground(this));
    DocumentReader.getInstance().resetResults();
    cancelScanning();
  }

  private void setFlashVisibility(boolean z) {
    ReaderOverlayFragment overlayFragment = overlay;
    if (overlayFragment == null) {
      return;
    }
    overlayFragment.setFlashVisible(z);
  }

  /**
   * Cancels the recording task, pins sensorRotation to the current orientation and lets
   * resetCapture start a new task; does nothing when no task exists.
   */
  private void cancelScanning() {
    ScanTask task = scanTask;
    if (task == null) {
      return;
    }

    task.cancel();
    sensorRotation = orientation;
    resetCapture();
  }

  private void showDefaultTopMessage() {
    showMessage(true, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.defaultTitle));
  }

  /**
   * Clears the settle flag posted after the chameleon IR start so processFrame accepts frames
   * again.
   */
  private void resetFrameFlag() {
    state.active = false;
  }

  /**
   * Clears the settle flag set between the two IR frames of stage 103.
   */
  private void resetFrameFlagDelayed() {
    state.active = false;
  }

  /**
   * Changes the torch only when its state differs from the request, by clicking the overlay
   * capture control. Frame recognition is blocked meanwhile and re-enabled with status 1 after 700
   * ms, so the first frames under the new lighting are skipped.
   */
  private void setTorchState(boolean z) {
    setFrameState(false);
    if (z && !camera.isTorchOn()) {
      overlay.clickCapture();
    } else if (!z && camera.isTorchOn()) {
      overlay.clickCapture();
    }

    handler.postDelayed(this::onRecognitionIdle, 700);
  }

  /**
   * Capture button. In mode 1 the first press turns on continuous scanning instead of taking a
   * picture. In full-auth mode, status 102 plus the latest thumbnail make processFrame start flash
   * collection. Otherwise a still picture is taken and passed to onPictureReceived.
   */
  private void onCaptureRequested() {
    if (captureMode == 1) {
      captureMode = 0;
      startCaptureSession();
      showMessage(true, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.defaultTitle));
      return;
    }

    if (!ScanSettings.isLegacyMode()) {
      resetOverlayUi();
    }
    // Keeps onRecognitionFinished from continuing into another page after a manual capture.
    state.captureRequested = true;
    if (isFullAuthMode()) {
      status = 102;
      state.currentFrame = state.thumbnailImage;
      return;
    }
    overlay.setCaptureEnabled(false);
    camera.takePicture(
        this::showReadyFrame,
        this::onPictureReceived
    );
  }

  /**
   * Debug caption with ISO and exposure time; seconds are converted to nanoseconds, so 0.01 s
   * becomes 10,000,000 before formatting.
   */
  private void showCaptureInfo() {
    Integer iso = camera.getIso();
    Float value = camera.getExposureTime();
    StringBuilder sb = new StringBuilder();
    if (iso != null) {
      sb.append("iso: ").append(iso);
    }
    if (value != null) {
      sb.append(" exp time: ").append(DeviceInfo2.formatDuration((long) (value * 1_000_000_000)));
    }
    showZoomHint(sb.toString());
  }

  /**
   * Flips the camera through setRecording, using the inverse of isTorchOn, and shows the
   * foreground icon when that value is true.
   */
  private void toggleTorch() {
    boolean isTorchOn = !camera.isTorchOn();
    camera.setRecording(isTorchOn);
    if (isTorchOn) {
      overlay.setCaptureImage(ViewSettings.getIconForeground(this));
    } else {
      overlay.setCaptureImage(ViewSettings.getIconBackground(this));
    }
  }

  /**
   * After the reader fails or finishes, the scenario saved for Locate mode is restored in the
   * settings.
   */
  private void finishScan(int i, DeviceErrorException error) {
    DocumentReader.getInstance().failAndFinish(this, i, error);
    if (savedScenario != null) {
      DocumentReader.getInstance().getSettings().setScenario(savedScenario);
    }
  }

  /**
   * Shown only with debug info enabled. Each call re-posts the clearing task, so the caption stays
   * until 1 s after the last update.
   */
  private void showZoomHint(String str) {
    if (!ScanSettings.isDebugInfoEnabled()) {
      return;
    }
    overlay.setCaption(str);
    handler.removeCallbacks(clearInfoTask);
    handler.postDelayed(clearInfoTask, 1000L);
  }

  /**
   * Alternates between "max" and the mode resolved for the scenario and manual-crop setting,
   * updating the help icon and the frame.
   */
  private void toggleZoomMode() {
    zoomMode = zoomMode.equals("max")
        ? ScanSettings.resolveDocumentMode(scenarioInfo, DocumentReader.getInstance().getSettings().shouldManualCrop())
        : "max";
    overlay.setHelpImage(getZoomDrawable(zoomMode));
    overlay.alignContent(zoomMode, -1);
  }

  /**
   * z selects the title (true) or the guide message (false); no restore timer is set.
   */
  private void showMessage(boolean z, String str) {
    showMessageDelayed(z, str, 0);
  }

  /**
   * Focuses on a tap. The point is taken relative to the card rectangle: from its bottom-right
   * corner in orientation 1 and from its top-left corner otherwise. Orientation 0 maps it into
   * sensor coordinates, 1 and 2 use it as is, and any other value uses the raw tap point. For
   * example, card left 100, top 200, tap (30, 40) in orientation 2 gives (130, 240).
   */
  private void focusAtPoint(float f, float f2) {
    if (!camera.isFocusAreaAvailable()) {
      return;
    }
    Rect cardRect = overlay.getCardRect();
    if (cardRect == null) {
      return;
    }
    int i;
    int i2;
    if (orientation == 1) {
      i = cardRect.right - (int) f;
      i2 = cardRect.bottom - (int) f2;
    } else {
      i = cardRect.left + (int) f;
      i2 = cardRect.top + (int) f2;
    }

    Point mappedPoint = new Point((int) f, (int) f2);
    int currentOrientation = orientation;
    if (currentOrientation != 2 && currentOrientation != 1) {
      if (currentOrientation == 0) {
        mappedPoint = DeviceInfo2.toSensorPoint(
            new Point(i, i2),
            camera.getCameraOrientation(),
            camera.getPreviewHeight(),
            camera.getPreviewWidth());
      }
    } else {
      mappedPoint = new Point(i, i2);
    }

    // A yellow frame is drawn while focusing; setFocusRing redraws it in the success or failure
    // colour when the camera reports back.
    overlay.drawRectangle(
        Color.YELLOW,
        (int) getResources().getDimension(DimenRes.dimenStrokeWidth),
        false);
    camera.focusAt(mappedPoint, this::setFocusRing);
  }

  private void setFocusRing(boolean z) {
    if (z) {
      overlay.drawRectangle(
          getResources().getColor(ColorRes.colorFocusSuccess),
          (int) getResources().getDimension(DimenRes.dimenStrokeWidth), true);
    } else {
      overlay.drawRectangle(
          getResources().getColor(ColorRes.colorFocusFailure),
          (int) getResources().getDimension(DimenRes.dimenStrokeWidth), true);
    }
  }

  private static void resetSession() {
    DocumentReader.getInstance().resetResults();
  }

  /**
   * Maps an angle to an orientation: 46..135 gives 1; 226..315 or -134..-46 gives 2; anything else
   * gives 0. So 90 gives 1, 270 and -90 give 2, and 0 gives 0. An accepted change rebuilds the
   * overlay, drops the cached frame and restarts recording.
   */
  private void onOrientationChange(int i) {
    if (i == -1) {
      return;
    }

    int newOrientation = 1;
    int firstChange;
    if (lastOrientationAngle == -1) {
      lastOrientationAngle = i;
      firstChange = 1;
    } else {
      firstChange = 0;
    }

    // Angles between 45 and 135 keep the orientation 1
    if (i <= 45 || i > 135) {
      if (i > 225 && i <= 315 || i < -45 && i > -135) {
        newOrientation = 2;
      } else {
        newOrientation = 0;
      }
    }
    // In landscape-locked mode, a portrait reading keeps the current orientation.
    if ((ScanSettings.getOrientationMode() == 2 || scenarioInfo.frameOrientation == 2) && newOrientation == 0) {
      newOrientation = orientation;
    }

    if (orientation != newOrientation || forceOrientationUpdate) {
      forceOrientationUpdate = false;

      // Hysteresis: after the first reading, a change applies only when the angle moved more than
      // 15 degrees from the last accepted one. For example, last 130 (orientation 1) and now 140
      // (orientation 0) differ by 10 and are ignored.
      if (Math.abs(lastOrientationAngle - i) > 15 || firstChange != 0) {
        orientation = newOrientation;

        if (sensorRotation == -1) {
          sensorRotation = newOrientation;
        }

        // The orientation changed before recording produced its first frame, so the capture
        // session is restarted with the new rotation.
        if (!isRecording && cameraStarted) {
          // Rotated before took first frame
          resetCapture();
          isRecording = ScanSettings.isRecordingEnabled();
        }

        handler.post(this::onLayoutChangedTask);

        lastOrientationAngle = i;
        // The cached frame was taken in the old orientation and must not be recognized.
        state.thumbnailImage = null;

        cancelScanning();

        // When auto-rotate is off, a later rotation in continuous mode discards the accumulated
        // results on a background thread.
        if (firstChange == 0 && !DocumentReader.getInstance().getProcessingSettings().isAutoRotate()) {
          if (captureMode != 0) {
            return;
          }
          Executors.newSingleThreadExecutor().execute(() -> resetSession());
        }
      }
    }
  }

  /**
   * Returns true and starts the extra processing when the last results carry picture frames; false
   * means the caller finishes normally.
   */
  private boolean processPictureFrames() {
    if (DocumentReader.getInstance().lastResults != null && DocumentReader.getInstance().lastResults.layout != null) {
      List pictureFrames = Id3Helper.getPictureFrames(DocumentReader.getInstance().lastResults);
      if (pictureFrames.size() > 0) {
        Executors.newSingleThreadExecutor().execute(() -> recognizeListAsync(pictureFrames));
        return true;
      }
    }
    return false;
  }

  /**
   * Creates a new overlay sized to the container. commitAllowingStateLoss lets this run after the
   * activity state was saved; overlayReady stays false until the fragment calls onViewReady.
   */
  private void attachOverlay() {
    synchronized (FRAME_LOCK) {
      overlay = new ReaderOverlayFragment();
    }
    Bundle bundle = new Bundle();
    bundle.putInt("Orientation", orientation);
    bundle.putInt("Width", overlayContainer.getMeasuredWidth());
    bundle.putInt("Height", overlayContainer.getMeasuredHeight());
    bundle.putInt("Top", overlayContainer.getTop());
    bundle.putInt("Bottom", overlayContainer.getBottom());
    bundle.putInt("Left", overlayContainer.getLeft());
    bundle.putInt("Right", overlayContainer.getRight());
    overlay.setArguments(bundle);
    getSupportFragmentManager().beginTransaction().replace(ViewIds.overlayContainer, overlay).commitAllowingStateLoss();
  }

  /**
   * Turns the torch off and decides between another page and finishing. Another page needs
   * multipage processing enabled, a scenario that allows it, no manual capture, a non-zero
   * documentResult.index and a page below the limit. With a limit of 2, page 2 finishes. Finishing
   * stops encoding, may start extra picture-frame processing, and then closes, with an optional
   * manual-crop step.
   */
  private void onRecognitionFinished(DocumentResult documentResult, int i) {
    if (camera.isTorchOn()) {
      setTorchState(false);
    }
    overlay.resetTitle();
    if (documentResult != null) {
      Boolean z = DocumentReader.getInstance().getSettings().multipageProcessing;

      // Reached the pages limit
      if (ScanSettings.getPagesLimit() > 0 && documentResult.page >= ScanSettings.getPagesLimit()) {
        z = Boolean.FALSE;
      }

      if (!scenarioInfo.multiPageOff && !state.captureRequested && z != null && z && documentResult.index != 0) {
        Logger2.log("Visual Processing finished: More pages available for document");

        previousResults = documentResult;
        DocumentReader.getInstance().completeWithError(2, null);
        DocumentReader.getInstance().startNewPage();
        overlay.setProgressVisible(false);
        OrientationEventListener orientationEventListener = orientationListener;
        if (orientationEventListener != null && orientationEventListener.canDetectOrientation()) {
          orientationListener.disable();
        }
        overlay.setGalleryEnabled(false);
        nextPagePending = true;

        // On legacy devices a FullAuth page on the auth camera first switches back to the scenario
        // camera; continueNextPage then runs from onViewReady via onCameraSwitched.
        if (DeviceInfo2.isLegacyDevice() && ScanSettings.isSameValue(camera.getCameraIndex(), authCameraId) && scenarioInfo.name.equals("FullAuth")) {
          switchCameraTo(ScanSettings.getCameraId(this, scenarioInfo));
          return;
        }

        continueNextPage();
        return;
      }
    }

    finishEncoding();

    // Check if additional processing required
    if (ScanSettings.getProcessMode() == 1 && processPictureFrames()) {
      return;
    }

    // The listener is read before finishScan and handed to the manual-crop step afterwards.
    ActionListener actionListener = DocumentReader.getInstance().pendingCompletion;
    Logger2.log("Processing finished: closing CaptureActivity");
    finishScan(i, null);

    if (DocumentReader.getInstance().getSettings().shouldManualCrop()) {
      Logger2.log("Processing finished: start Manual Crop process");
      if (documentResult != null) {
        DocumentReader.getInstance().startManualCrop(this, actionListener);
      }
    }
  }

  /**
   * Reveals the skip button once; skipButtonShown keeps it visible when the overlay is rebuilt.
   */
  private void showHint() {
    ReaderOverlayFragment overlayFragment = overlay;
    if (overlayFragment == null) {
      return;
    }
    overlayFragment.setSkipButtonVisible(true);
    skipButtonShown = true;
  }

  /**
   * Schedules the skip button after j seconds, only if it is not shown yet and the camera is
   * required for the scenario.
   */
  private void scheduleHint(long j) {
    if (!skipButtonShown && ScanSettings.isCameraRequired(needsBle(), scenarioInfo.manualCrop)) {
      handler.postDelayed(this::showHint, j * 1000L);
    }
  }

  /**
   * Advances to the next page once per pending page. It shows the next-page message for three
   * animation durations and pauses frames for that time, either through the swap animation or
   * through a timer. It increments pageIndex under the lock and re-enables frame recognition.
   */
  private void continueNextPage() {
    if (!nextPagePending) {
      return;
    }

    nextPagePending = false;

    synchronized (FRAME_LOCK) {
      showMessageDelayed(false, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.nextPageMessage), getResources().getInteger(LayoutIds.animationDuration) * 3);
      animationPause = true;
    }

    if (ViewSettings.isBorderHidden()) {
      overlay.animateImagesSwap(
          ViewSettings.getFrameDrawable(this),
          ViewSettings.getFrameScale(),
          ViewSettings.getFrameMatrix(),
          ViewSettings.getIconDrawable(this),
          ViewSettings.getFrameScaleType(),
          ViewSettings.getImageMatrix()
      );
    } else {
      handler.postDelayed(this::clearAnimationPause, getResources().getInteger(LayoutIds.animationDuration) * 3L);
    }

    if (ScanSettings.isCloseButtonEnabled()) {
      closeButtonShown = true;
      overlay.showCloseButton();
    }

    synchronized (FRAME_LOCK) {
      status = 1;
      pageIndex++;
    }

    overlay.alignContent(zoomMode, ViewSettings.getShadowColor());
    state.cropEnabled = true;
  }

  /**
   * Scheduled every 100 ms until any running frame recognition finishes (cropEnabled true). It
   * then recognizes the picture, using the capture-button scenario when one is set, and shuts the
   * scheduler down so no repeat runs.
   */
  private void recognizeTakenPicture(Bitmap bitmap) {
    if (!state.cropEnabled) {
      Logger2.log("Wait until recognition frame will finish");
      return;
    }
    Logger2.log("Started recognition bitmap from picture");
    String scenario = DocumentReader.getInstance().getSettings().getScenario();
    Logger2.log("Picture taken, scenario: " + scenario);
    if (DocumentReader.getInstance().getSettings().captureButtonScenario != null) {
      scenario = DocumentReader.getInstance().getSettings().captureButtonScenario;
      Logger2.log("Updated capture scenario to:" + scenario);
    }
    recognizeBitmap(bitmap, scenario);
    pictureExecutor.shutdown();
  }

  /**
   * A null bitmap only re-enables the capture button. Clearing ocrEnabled marks a picture in
   * flight, so duplicates are dropped and recognizeImageProcessing stops sending live frames.
   */
  private void onPictureReceived(Bitmap bitmap) {
    Logger2.log("Picture has taken");

    if (bitmap == null) {
      overlay.setCaptureEnabled(true);
      return;
    }

    ReaderState readerState = state;
    // Do not launch two or more equal tasks
    if (!readerState.ocrEnabled) {
      Logger2.log("Skip duplicated take picture");
      return;
    }

    readerState.ocrEnabled = false;
    // Retries until the current frame recognition has finished
    pictureExecutor = Executors.newScheduledThreadPool(1);
    pictureExecutor.scheduleAtFixedRate(() -> recognizeTakenPicture(bitmap), 0L, 100L, TimeUnit.MILLISECONDS);
  }

  /**
   * Help icon for the frame-mode button: the next icon while in "max", the help icon otherwise.
   */
  private Drawable getZoomDrawable(String str) {
    return str.equals("max") ? ViewSettings.getNextIcon(this) : ViewSettings.getHelpIcon(this);
  }

  /**
   * Skip button: finishes with the pages gathered so far, restoring the last page result. In
   * legacy mode it flushes collected bitmaps when the process mode is not 1, and may run
   * picture-frame processing when it is.
   */
  private void startProcessing() {
    overlay.setBackVisible(false);
    overlay.setCaptureVisible(false);
    overlay.setProgressVisible(true);
    finishEncoding();

    DocumentReader.getInstance().lastResults = previousResults;

    if (ScanSettings.isLegacyMode()) {
      if (ScanSettings.getProcessMode() != 1) {
        // Blocking operation, avoid slowdown main thread
        Executors.newSingleThreadExecutor().execute(this::flushPendingBitmaps);
        return;
      }
      if (processPictureFrames()) {
        return;
      }
    }
    finishScan(0, null);
  }

  /**
   * Drops the current task so startCaptureSession creates a new one.
   */
  private void resetCapture() {
    scanTask = null;
    startCaptureSession();
  }

  /**
   * A torch is usable on chameleon devices or with a connected BLE wrapper, and only when the
   * scenario needs one.
   */
  private boolean canUseTorch() {
    boolean chameleon = DeviceInfo2.isChameleon();
    BLEWrapper wrapper = bleWrapper;
    return (chameleon || (wrapper != null && wrapper.isConnected()))
        && needsBle();
  }

  /**
   * Restricts recognition to the on-screen card frame. It is skipped in zoom mode "none", without
   * a preview, or without an overlay. Outside orientation 0 the rectangle's axes are swapped, so
   * (10, 20, 110, 220) becomes (20, 10, 220, 110), before it is scaled from view to video
   * coordinates.
   */
  private void applyCropRect(ImageParams imageParams) {
    VideoCameraFragment videoCameraFragment = camera;
    View previewView = videoCameraFragment.getPreviewView();
    ReaderOverlayFragment readerOverlayFragment = overlay;

    if (zoomMode.equals("none") || previewView == null || readerOverlayFragment == null) {
      return;
    }

    // Calculate crop rect
    Rect cardRect;
    if (orientation == 0) {
      cardRect = new Rect(readerOverlayFragment.getCardRect());
    } else {
      Rect rect = readerOverlayFragment.getCardRect();
      cardRect = rect != null ? new Rect(rect.top, rect.left, rect.bottom, rect.right) : null;
    }

    if (cardRect == null) {
      return;
    }

    // Apply crop rect for frame
    int cameraOrientation = videoCameraFragment.getCameraOrientation();
    ImageParamsUtils.applyCropArea(imageParams,
        ImageUtils.toCropRect(cardRect, overlayContainer, cameraContainer, cameraOrientation == 270),
        videoCameraFragment.getVideoWidth(), videoCameraFragment.getVideoHeight(),
        previewView.getWidth(), previewView.getHeight());
  }

  /**
   * Wraps a camera buffer with its ImageParams, or returns null until the overlay and preview
   * exist. Zoom-capable cameras decode the buffer to learn the bitmap size and use format 254;
   * others use the video size and preview format. A non-zero light overrides the computed one.
   */
  private FrameData createFrameData(byte[] bArr, int light, int exposure, int framePageIndex) {
    // No processing if view is not attached yet or fragment destroyed
    if (!overlayReady) {
      return null;
    }

    VideoCameraFragment videoCameraFragment = camera;
    if (videoCameraFragment == null || overlay == null) {
      return null;
    }

    if (videoCameraFragment.getPreviewView() == null) {
      return null;
    }

    ImageParams imageParams;
    if (videoCameraFragment.isZoomSupported()) {
      Bitmap imageBitmap = DeviceInfo2.decodeBitmap(bArr, videoCameraFragment.getSensorHeight(), videoCameraFragment.getSensorWidth());
      if (imageBitmap == null) {
        return null;
      }

      imageParams = createImageParams(imageBitmap.getWidth(), imageBitmap.getHeight(), 254);
    } else {
      imageParams = createImageParams(videoCameraFragment.getVideoWidth(), videoCameraFragment.getVideoHeight(), videoCameraFragment.getPreviewFormat());
    }

    if (light != 0) {
      imageParams.light = light;
    }

    imageParams.resolutionType = videoCameraFragment.isZoomSupported() ? 1 : 0;
    imageParams.disableFrameShift = isFullAuthMode();
    imageParams.imageFormat = videoCameraFragment.getPreviewFormat();

    applyCropRect(imageParams);

    // Rotation in quarter turns between display and sensor, taken as absolute: display 0 with
    // camera 90 gives (0-90)/90 = -1, so 1; a full 360 difference gives 4, which wraps to 0.
    int rotation = (Rotations.toDegrees(orientation) - videoCameraFragment.getCameraOrientation()) / 90;
    if (rotation < 0) rotation *= -1;
    if (rotation == 4) rotation = 0;

    FrameData frameData = new FrameData();
    // The buffer is copied so the camera can reuse its array while this frame waits for
    // recognition.
    frameData.setBuffer(videoCameraFragment.wrapBuffer(Arrays.copyOf(bArr, bArr.length)));
    frameData.setImageData(imageParams);
    frameData.setExposure(exposure);
    frameData.setPageIndex(framePageIndex);
    frameData.setRotation(rotation);

    return frameData;
  }

  /**
   * Re-enables frame recognition and returns to the scanning stage after a torch change.
   */
  private void onRecognitionIdle() {
    setFrameState(true);
    status = 1;
  }

  private void showTopMessage(String str) {
    showMessage(true, str);
  }

  /**
   * Posts the title to the main thread so BLE callbacks can set it.
   */
  private void postMessage(String str) {
    handler.post(() -> showTopMessage(str));
  }

  /**
   * Shows a title or guide message. With i > 0 it schedules the title restore or the message hide
   * after i ms, replacing any earlier pending one so the latest delay wins.
   */
  private void showMessageDelayed(boolean z, String str, int i) {
    // No processing required if view is not attached yet or fragment destroyed
    if (!overlayReady) {
      return;
    }

    // Custom texts are not replaced
    if (titleLocked && z || messageLocked && !z) {
      return;
    }

    int visibility = z ? titleVisibility : messageVisibility;
    overlay.setTextVisibility(z, visibility);

    if (z) {
      overlay.setTitle(str);
    } else {
      overlay.setMessage(str);
    }

    if (i > 0) {
      if (z) {
        handler.removeCallbacks(restoreTitleTask);
        handler.postDelayed(restoreTitleTask, i);
      } else {
        handler.removeCallbacks(hideMessageTask);
        handler.postDelayed(hideMessageTask, i);
      }
    }
  }

  /**
   * Disables overlay controls and sensors while a capture is processed.
   */
  private void resetOverlayUi() {
    overlay.setCaptureEnabled(false);
    overlay.setHelpEnabled(false);
    overlay.setCloseEnabled(false);
    overlay.setGalleryEnabled(false);

    disableSensors();
  }

  /**
   * Detects faces only when the scenario asks for it; the extractor is created lazily, and null is
   * returned otherwise, which callers store as the document type rules.
   */
  private FaceMetadata[] extractFaces(ByteBuffer buffer, int width, int height, int format, int rotation) {
    if (!scenarioInfo.faceExt) {
      return null;
    }
    if (faceExtractor == null) {
      faceExtractor = new FaceExtractor(getApplicationContext());
    }
    return faceExtractor.detect(buffer, width, height, format, rotation, 0);
  }

  /**
   * Recognizes a still picture. Process mode 0 only collects it for later. The scenario is
   * switched for this call, and the previous one is passed on so onBitmapRecognized can restore
   * it.
   */
  private void recognizeBitmap(Bitmap bitmap, String scenario) {
    if (!overlayReady) {
      return;
    }
    if (ScanSettings.getProcessMode() == 0) {
      collectBitmap(bitmap);
      return;
    }
    if (bitmap == null) {
      finishScan(4, new DeviceErrorException(500, "Bitmap taken by the camera is null"));
      return;
    }
    ImageParams imageParams = createImageParams(bitmap.getWidth(), bitmap.getHeight(), 254);
    applyCropRect(imageParams);

    String scenarioOverride = DocumentReader.getInstance().getSettings().getScenario();
    DocumentReader.getInstance().getSettings().setScenario(scenario);
    Logger2.log("Recognize bitmap");
    DocumentReader.getInstance().recognizeBitmap(
        bitmap,
        new OneShotParams(imageParams, DocumentReader.getInstance().getSettings()),
        (action, documentResult, error) -> onBitmapRecognized(scenarioOverride, action, documentResult, error)
    );
  }

  /**
   * Queues a picture for the batch. nextPagePending is set when pages remain after this one: with
   * a limit of 3 and 0 stored, 3 > 1 sets it; with 2 stored, 3 > 3 does not. Encoding runs off the
   * main thread, while onPageCollected runs on it.
   */
  private void collectBitmap(Bitmap bitmap) {
    if (pendingImages == null) {
      pendingImages = new ArrayList<>();
    }

    if (ScanSettings.getPagesLimit() > pendingImages.size() + 1) {
      nextPagePending = true;
    }

    Executors.newSingleThreadExecutor().execute(() -> collectPage(bitmap));
    handler.post(this::onPageCollected);
  }

  /**
   * Adds the Base64 form of the picture under the lock, then hands the list to finishWithList once
   * the pages limit is reached.
   */
  private void collectPage(Bitmap bitmap) {
    // concurrent modifications could occur here, so sync usage
    synchronized (bitmapsLock) {
      ArrayList list = pendingImages;
      ScanSettings.getProcessParams();
      list.add(BitmapBase64.toBase64(bitmap, null));
    }

    if (ScanSettings.getPagesLimit() <= pendingImages.size()) {
      finishWithList(pendingImages);
    }
  }

  /**
   * After a picture is queued, either moves to the next page or disables the UI while the batch
   * finishes.
   */
  private void onPageCollected() {
    if (nextPagePending) {
      overlay.setProgressVisible(false);
      continueNextPage();
    } else {
      resetOverlayUi();
    }
  }

  /**
   * Recognizes the cached live frame. Face rules are stored in the settings first. resolutionType
   * 1, set for zoom-capable cameras, goes through a synchronous bitmap call that unlocks autofocus
   * on success while still scanning; other frames go as raw bytes with this as callback.
   */
  private void recognizeFrame() {
    ImageParams imageParams = state.currentFrame.getImageData();
    imageParams.disableFrameShift = isFullAuthMode();
    DocumentReader.getInstance().getSettings().documentTypeRules = extractFaces(state.currentFrame.getBuffer(), imageParams.width,
        imageParams.height, imageParams.imageFormat, state.currentFrame.getRotation());

    if (imageParams.resolutionType == 1) {
      Bitmap bitmap = DeviceInfo2.decodeBitmap(state.currentFrame.getBuffer().array(), camera.getSensorHeight(), camera.getSensorWidth());
      if (bitmap == null) {
        return;
      }
      if (DocumentReader.getInstance().recognizeBitmapSync(bitmap, imageParams, this) && status == 1) {
        camera.setAutoFocusLocked(false);
      }
    } else {
      DocumentReader.getInstance().recognizeBytes(state.currentFrame.getBuffer().array(), imageParams, this);
    }
  }

  /**
   * Converts each frame into CoreImageData for one multi-image call. The face rules are
   * overwritten per frame, so those of the last frame remain. The first frame's params carry the
   * session id and flags for the whole set.
   */
  private void recognizeFrames(FrameData[] frameDataArr) {
    CoreImageData[] coreImageDataArr = new CoreImageData[frameDataArr.length];
    for (int i = 0; i < frameDataArr.length; i++) {
      int width = frameDataArr[i].getImageData().width;
      int height = frameDataArr[i].getImageData().height;
      CoreImageData coreImageData = new CoreImageData();
      byte[] array = frameDataArr[i].getBuffer().array();
      // Light values 8 and 16 are the ones processFrame assigns to the two IR frames; on chameleon
      // devices those buffers are converted first.
      if (DeviceInfo2.isChameleon() && (frameDataArr[i].getImageData().light == 8 || frameDataArr[i].getImageData().light == 16)) {
        array = DeviceInfo2.convertFrame(array, width, height);
      }
      coreImageData.imgBytes = array;
      coreImageData.height = height;
      coreImageData.width = width;
      coreImageData.pageIndex = frameDataArr[i].getPageIndex();
      coreImageData.light = frameDataArr[i].getImageData().light;
      coreImageData.exposure = frameDataArr[i].getExposure();
      coreImageData.type = frameDataArr[i].getImageData().type;
      coreImageData.iso = frameDataArr[i].getImageData().sensorSensitivity;
      coreImageData.exposureTime = frameDataArr[i].getImageData().exposureTime;
      coreImageDataArr[i] = coreImageData;
      ImageParams frameParams = frameDataArr[i].getImageData();
      DocumentReader.getInstance().getSettings().documentTypeRules = extractFaces(camera.wrapBuffer(array), width, height, frameParams.imageFormat, frameDataArr[i].getRotation());
    }

    ImageParams imageParams = frameDataArr[0].getImageData();
    if (DocumentReader.getInstance().lastResults != null) {
      imageParams.ppmIn = DocumentReader.getInstance().lastResults.sessionId;
    }

    imageParams.disableFrameShift = isFullAuthMode();

    if (DeviceInfo2.isChameleon()) {
      // Chameleon devices use a fixed -90 rotation, disable the IR frame shift and turn autofocus
      // off.
      imageParams.rotation = -90;
      imageParams.disableFrameShiftIR = DeviceInfo2.isChameleon();
      imageParams.autoFocus = !DeviceInfo2.isChameleon();
    }

    if (isFullAuthMode()) {
      DocumentReader.getInstance().recognizeImages(coreImageDataArr, imageParams, this);
    } else {
      DocumentReader.getInstance().recognizeImages(coreImageDataArr, imageParams, this);
    }
  }

  private void recognizeCapturedPicture(Bitmap bitmap) {
    recognizeBitmap(bitmap, DocumentReader.getInstance().getSettings().scenario);
  }

  /**
   * Hands the picture frames to finishWithList.
   */
  private void recognizeListAsync(List list) {
    finishWithList(list);
  }

  /**
   * Only a change of the container's bottom edge re-aligns the card frame.
   */
  private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    ReaderOverlayFragment overlayFragment = overlay;
    if (overlayFragment != null && bottom != oldBottom) {
      overlayFragment.alignContent(zoomMode, ViewSettings.getShadowColor());
    }
  }

  /**
   * Disables the controls, shows progress, keeps close enabled and reports code 7 to the reader.
   */
  private void onFocusReady() {
    resetOverlayUi();
    overlay.setCaptureVisible(false);
    overlay.setProgressVisible(true);
    overlay.setCloseEnabled(true);
    DocumentReader.getInstance().completeWithError(7, null);
  }

  /**
   * Marks the overlay as not ready, which stops frames and messages, and attaches a new one after
   * the container's next layout pass.
   */
  private void onLayoutChangedTask() {
    overlayReady = false;
    overlayContainer.post(this::attachOverlay);
  }

  /**
   * Restores the original scenario when a capture-button scenario replaced it, then finishes like
   * a live result with code 0.
   */
  private void onBitmapRecognized(String origScenario, int action, DocumentResult documentResult, DeviceErrorException deviceErrorException) {
    Logger2.log("Recognize bitmap result: action=" + action + " error=" + deviceErrorException);

    if (DocumentReader.getInstance().getSettings().captureButtonScenario != null) {
      DocumentReader.getInstance().getSettings().setScenario(origScenario);
    }

    onRecognitionFinished(documentResult, 0);
  }

  /**
   * Collects the flash images for stage 102 and returns true once IR, UV and white images all
   * exist. During UV flashing, the first frame after flashEnabled becomes irImage (page 0) and
   * releases the torch; after uvFlashFinished the next becomes uvImage (page 1) and clears
   * mrzImage. Without flashing, faceEnabled stores a white frame as mrzImage.
   */
  private boolean processCoupleImages(byte[] bArr) {
    boolean chameleon = DeviceInfo2.isChameleon();
    if (chameleon && FlashController.uvActive || bleWrapper.isFlashing()) {
      if (state.flashEnabled && state.irImage == null) {
        Logger2.log("processFindingCoupleImages: Stored UV Image with pageIndex: 0");
        state.irImage = createFrameData(bArr, 128, 0, 0);
        Logger2.log("Unlock camera settings");
        camera.setTorch(false, false);
        torchLocked = false;
      } else if (state.uvFlashFinished && state.uvImage == null) {
        Logger2.log("processFindingCoupleImages: Stored UV Image with pageIndex: 1");
        state.uvImage = createFrameData(bArr, 128, 0, 1);
        state.mrzImage = null;
      }
    } else if (state.faceEnabled && state.mrzImage == null) {
      Logger2.log("processFindingCoupleImages: Stored White with pageIndex: 1");
      state.mrzImage = createFrameData(bArr, 6, 0, 1);
    }
    return state.irImage != null && state.uvImage != null && state.mrzImage != null;
  }

  /**
   * Camera frame entry. It encodes the frame for recording once the rotation is known, then walks
   * the gates and dispatches by status.
   */
  @Override
  public void processFrame(byte[] bArr) {
    if (sensorRotation != -1) {
      encodeFrame(bArr);
    }

    // The first 3 frames after a camera start or switch are dropped; onCameraSwitched resets the
    // count.
    if (state.skippedFrames < 3) {
      Logger2.log("Skipping frame " + state.skippedFrames + " of 3");
      synchronized (FRAME_LOCK) {
        state.skippedFrames++;
        return;
      }
    }

    if (pauseOnFocus && camera.isPreviewPausedState() && state.motionPause) {
      Logger2.log("Focusing pause, ignoring");
      return;
    }

    // state.active blocks frames during timed settle periods; overlayReady is needed because
    // createFrameData reads the overlay.
    if (!state.active && overlayReady) {
      if (camera.isStopped()) {
        Logger2.log("exposure stable");
      }

      synchronized (FRAME_LOCK) {
        // The latest frame is cached before any other gate, so a capture press in full-auth mode
        // can use it.
        state.thumbnailImage = createFrameData(bArr, 0, 0, 0);
        Logger2.log("onFrame: last frame saved to memory");
      }

      // In capture-button mode with status 1, frames are only cached.
      if (ScanSettings.isCaptureButtonMode(captureMode) && status == 1) {
        return;
      }

      Logger2.log("Frame arrived from Fragment");

      if (status == 0) {
        Logger2.log("onFrame: Preview frame when completed already, ignoring");
        return;
      }
      if (deviceMoving && state.motionPause) {
        Logger2.log("onFrame: Device is moving, ignoring");
        return;
      }
      if (animationPause) {
        Logger2.log("onFrame: Animation pause, ignoring");
        return;
      }

      // Torch stage: frames wait while the BLE device is searched for or connecting, and status
      // 102 requests one flash cycle.
      if (needsBle()) {
        // Status 102 starts the FullAuth flashing stage
        boolean flashingStage;

        if (DeviceInfo2.isChameleon()) {
          flashingStage = status == 102;
        } else {
          if (bleWrapper == null) {
            return;
          }
          if (isBleSearching()) {
            Logger2.log("Searching BLE device, pausing");
            return;
          }
          if (bleWrapper.getConnectionState() == 1
              || bleWrapper.getConnectionState() == 0) {
            Logger2.log("BLE device is connecting, pausing");
            return;
          }
          flashingStage = status == 102
              && bleWrapper.getConnectionState() == 2;
        }
        // When requestFlashing returns false because a cycle is running, the frame continues into
        // processCoupleImages.
        if (flashingStage
            && (state.irImage == null
            || state.uvImage == null)
            && requestFlashing()) {
          return;
        }
      }

      // Stage handling runs only on cameras with autofocus enabled.
      if (camera.isFocusSupported() && camera.isAutoFocus()) {
        int currentStatus = status;
        if (currentStatus == 102) {
          // Stage 102 collects UV and white frames for FullAuth
          if (processCoupleImages(bArr)) {
            // The frame being recognized becomes the base image of the set.
            if (state.cropEnabled) {
              state.fullAuthFrame = state.currentFrame;
              // Non-legacy BLE devices send the 4 images now. Otherwise stage 103 starts: an IR
              // flash is requested and the camera fragment is recreated on the auth camera.
              if (!DeviceInfo2.isLegacyDevice() && !DeviceInfo2.isChameleon()) {
                overlay.setProgressVisible(true);
                FrameData[] frameDataArr = new FrameData[4];
                frameDataArr[0] = state.currentFrame;
                frameDataArr[1] = state.irImage;
                frameDataArr[2] = state.uvImage;
                frameDataArr[3] = state.mrzImage;
                recognizeSerialImages(frameDataArr);
              } else {
                status = 103;
                if (DocumentReader.getInstance().getSettings().scenario.equals("Test3")) {
                  state.fullAuthFrame = state.thumbnailImage;
                  if (!DeviceInfo2.isChameleon()) {
                    bleWrapper.requestFlashingFullIR();
                  }
                } else if (!DeviceInfo2.isChameleon()) {
                  bleWrapper.requestFlashingLeftIR();
                }
                startCameraFragment();
              }
              state.motionPause = true;
            }
          }
        } else if (currentStatus == 1) {
          // The "Test" and "Test2" scenarios on the auth camera build a timing-only result
          // measured from flashStartTime and finish; status 0 stops later frames.
          if (ScanSettings.isSameValue(camera.getCameraIndex(), authCameraId) && (
              DocumentReader.getInstance().getSettings().scenario.equals("Test")
                  || DocumentReader.getInstance().getSettings().scenario.equals("Test2"))) {
            status = 0;
            if (DocumentReader.getInstance().lastResults == null) {
              DocumentReader.getInstance().lastResults = new DocumentResult();
            }
            long currentTimeMillis = System.currentTimeMillis();
            DocumentReader.getInstance().lastResults.layout = new FieldSet();
            FieldGroup namesGroup = new FieldGroup();
            namesGroup.type = 25;
            FieldValue namesValue = new FieldValue();
            namesValue.status = 3;
            namesValue.text = "Time: " + (currentTimeMillis - flashStartTime) + " ms";
            namesGroup.fieldValues.add(namesValue);
            if (DocumentReader.getInstance().lastResults.layout == null) {
              DocumentReader.getInstance().lastResults.layout = new FieldSet();
            }
            FieldSet fieldSet = DocumentReader.getInstance().lastResults.layout;
            fieldSet.fields.add(namesGroup);
            finishScan(0, null);
            return;
          }

          // Starts live recognition when none is running.
          if (state.cropEnabled) {
            Logger2.log("onFrame: starting frame processing from camera");
            recognizeImageProcessing(state.thumbnailImage);
          }
        } else if (ScanSettings.isSameValue(camera.getCameraIndex(), authCameraId) && status == 103) {
          // Stage 103 collects IR frames for FullAuth
          if (DocumentReader.getInstance().getSettings().scenario.equals("Test3")) {
            status = 0;
            long currentTimeMillis = System.currentTimeMillis();
            DocumentReader.getInstance().lastResults.layout = new FieldSet();
            FieldGroup namesGroup = new FieldGroup();
            namesGroup.type = 25;
            FieldValue namesValue = new FieldValue();
            namesValue.status = 3;
            namesValue.text = "Time: " + (currentTimeMillis - flashStartTime) + " ms";
            namesGroup.fieldValues.add(namesValue);
            DocumentReader.getInstance().lastResults.layout.fields.add(namesGroup);
            bleWrapper.requestTurnOffAll();
            camera.stop();
            finishScan(0, null);
            return;
          }
          // The first IR frame is stored with light 8, then the right IR flash starts and frames
          // pause for 100 ms so the second frame shows the new light.
          if (state.whiteLightImage == null) {
            Logger2.log("first IR frame, ms: " + (System.currentTimeMillis() - switchStartTime));
            camera.setTorch(false, true);
            state.whiteLightImage = state.thumbnailImage;
            state.whiteLightImage.getImageData().light = 8;
            if (!DeviceInfo2.isChameleon()) {
              bleWrapper.requestFlashingRightIR();
            }
            state.active = true;
            handler.postDelayed(this::resetFrameFlagDelayed, 100L);
          } else if (state.portraitImage == null) {
            fullAuthTime = System.currentTimeMillis() - flashStartTime;
            String timeStr = "Time: " + fullAuthTime + " ms";
            Logger2.log("FullAuth time: " + timeStr);
            state.portraitImage = state.thumbnailImage;
            state.portraitImage.getImageData().light = 16;
            state.active = true;

            overlay.setProgressVisible(true);

            VideoCameraFragment fragment = camera;
            if (fragment != null) {
              fragment.setTorch(false, false);
              torchLocked = false;
              if (DeviceInfo2.isChameleon()) {
                FlashController.disableIr();
              } else {
                bleWrapper.requestTurnOffAll();
              }
              camera.stop();
            }

            finishEncoding();

            FrameData[] frameDataArr = new FrameData[6];
            frameDataArr[0] = state.fullAuthFrame;
            frameDataArr[1] = state.irImage;
            frameDataArr[2] = state.uvImage;
            frameDataArr[3] = state.mrzImage;
            frameDataArr[4] = state.whiteLightImage;
            frameDataArr[5] = state.portraitImage;
            recognizeSerialImages(frameDataArr);
          }
        }
      }
    }
  }

  /**
   * @param action           processing result code
   * @param documentResults  processing result
   * @param deviceError      error
   */
  @Override
  public void onAction(int action, DocumentResult documentResults, DeviceErrorException deviceError) {
    // Every reader result ends up here, from live frames, pictures and serial sets. A destroyed
    // activity ignores late results.
    Logger2.log("onFrameProcessingCompleted: action, " + action + ", error: " + deviceError + ", isActivityDestroyed: " + destroyed);

    if (destroyed) {
      return;
    }

    synchronized (FRAME_LOCK) {
      status = action;
    }

    boolean documentFound = false;
    state.dataValid = false;

    setFlashVisibility(ScanSettings.isFlashButtonVisible());
    showCaptureInfo();

    if (documentResults != null && ScanSettings.isRecordingEnabled() && DocumentReader.getInstance().sessionId != null) {
      documentResults.name = DocumentReader.getInstance().sessionId.toString();
    }

    int currentStatus = status;
    // Status 4 ends the scan with the reported error.
    if (currentStatus == 4) {
      finishEncoding();
      finishScan(4, deviceError);
      return;
    }

    // A result asking for stage 102 clears the collected flash images so the next cycle starts
    // empty.
    if (currentStatus == 102) {
      state.irImage = null;
      state.uvImage = null;
      state.mrzImage = null;
      state.signatureImage = null;
      state.whiteLightImage = null;
      state.portraitImage = null;
      pauseOnFocus = ScanSettings.isFocusPauseEnabled();
    } else if (currentStatus == 103 && documentResults != null) {
      documentResults.count = (int) fullAuthTime;
    } else if (currentStatus == 5 || currentStatus == 1) {
      Boolean autoCapture = DocumentReader.getInstance().getProcessingSettings().isAutoCapture();
      if (autoCapture != null && autoCapture && camera.isRecording()) {
        int captureStatus = status;
        if (captureStatus != 1) {
          if (captureStatus == 5) {
            // Take a second shot with the torch on
            overlay.setCaptureEnabled(false);
            DocumentReader.getInstance().completeWithError(action, deviceError);
            overlay.setGalleryEnabled(false);
            state.motionPause = false;
            pauseOnFocus = true;
            if (!camera.isTorchOn()) {
              torchShotPending = true;
              setTorchState(true);
              overlay.showTorchAnimation(documentResults.state, ViewSettings.getTorchHintImage(),
                  ViewSettings.getTorchHintScale(), ViewSettings.getTorchHintPosition(), ViewSettings.getTorchHintDuration());
              showMessage(false, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.flashCaptureMessage));
              return;
            }
            status = 1;
          }
        } else if (camera.isTorchOn()) {
          pauseOnFocus = ScanSettings.isFocusPauseEnabled();
          state.motionPause = true;
          setTorchState(false);
          overlay.resetTitle();
          torchShotPending = false;
          return;
        }
      } else {
        pauseOnFocus = ScanSettings.isFocusPauseEnabled();
        status = 1;
      }
    }

    int finalStatus = status;
    // Statuses 0 and 6 skip this block and finish below; all others keep scanning.
    if (finalStatus != 0 && finalStatus != 6) {
      if (finalStatus == 1 || finalStatus == 102) {
        // Autofocus stays locked while the result is valid; action 102 starts the flash cycle
        // right away.
        if (documentResults != null) {
          VideoCameraFragment fragment = camera;
          if (fragment != null) {
            fragment.setAutoFocusLocked(documentResults.valid);
          }
          if (action == 102) {
            requestFlashing();
          }
        }
      }

      // Guide reaction
      if (documentResults != null) {
        // Guide messages from this page's metrics: an angle above 5 shows the tilt warning, an
        // area below 50 shows the too-small warning, otherwise no warning. For example, angle 3
        // with area 40 shows the too-small warning.
        int size = documentResults.lines.size();
        int page = pageIndex;
        boolean warningShown;
        if (size > page) {
          ScanMetrics metrics = (ScanMetrics) documentResults.lines.get(page);
          showMessage(true, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.documentFoundTitle));
          showZoomHint(DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.tiltAngleLabel) + ": " + metrics.angle);
          Logger2.log("Document tilt angle:" + metrics.angle);
          Logger2.log("Document occupied area:" + metrics.objArea);

          if (metrics.angle > 5) {
            showMessage(false, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.tiltTooLargeMessage));
            warningShown = true;
            documentFound = true;
          } else if (metrics.objArea >= 50) {
            warningShown = false;
            documentFound = true;
          } else {
            showMessage(false, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.documentTooSmallMessage));
            warningShown = true;
            documentFound = true;
          }
        } else {
          warningShown = false;
          documentFound = false;
        }

        // The check-failed message appears only without another warning, with status 0 for this
        // page, and when no torch re-shot is pending.
        if (!warningShown && documentResults.getStatus(0, -1, pageIndex) == 0 && !torchShotPending) {
          showMessage(false, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.checkFailedMessage));
        }
      }

      // A found document highlights the frame for 1 s and schedules the skip hint.
      if (documentFound) {
        overlay.alignContent(zoomMode, ViewSettings.getPrimaryColor());
        handler.removeCallbacks(restorePreviewTask);
        handler.postDelayed(restorePreviewTask, 1000L);
        scheduleHint(ScanSettings.getHintRetryDelay(scenarioInfo.manualCrop));
      }

      // Action 1 is reported only with results, and action 5 is not reported here; every other
      // action is forwarded.
      if (action == 1) {
        if (documentResults != null) {
          DocumentReader.getInstance().completeWithError(action, deviceError);
        }
      } else if (action != 5) {
        DocumentReader.getInstance().completeWithError(action, deviceError);
      }

      // Recognize the frame cached previously and reenable frame processing
      synchronized (FRAME_LOCK) {
        Logger2.log("onCompleted: finished with status " + action);

        FrameData thumbnail = state.thumbnailImage;

        if (action == 1) {
          Logger2.log("onCompleted: starting to process frame from memory");
          recognizeImageProcessing(thumbnail);
          state.thumbnailImage = null;
        } else {
          Logger2.log("onCompleted: finished with status " + action);
          state.cropEnabled = true;
        }
        return;
      }
    }

    // Locate mode restores the saved scenario and takes a full picture for the real recognition
    // instead of finishing.
    if (ScanSettings.isLocateMode()) {
      if (ScanSettings.isLocateMode()) {
        // Return scenario after Locate scenario processing
        String scenario = savedScenario;
        if (scenario != null && !scenario.isEmpty()) {
          DocumentReader.getInstance().getSettings().scenario = savedScenario;
          status = 1;
        }
        resetOverlayUi();
        state.captureRequested = true;
        camera.takePicture(
            this::showReadyFrame,
            this::recognizeCapturedPicture
        );
      }
    } else {
      onRecognitionFinished(documentResults, status);
    }
  }

  /**
   * Replaces the camera fragment with one on the auth camera. The recreated flag keeps
   * onCameraSwitched from restarting the capture session.
   */
  private void startCameraFragment() {
    cameraFragmentRecreated = true;
    camera = createCameraFragment();
    // Pass camera index
    Bundle bundle = new Bundle();
    bundle.putInt("cameraID", authCameraId);
    camera.setArguments(bundle);

    getSupportFragmentManager().beginTransaction().replace(ViewIds.cameraContainer, camera, "cameraFragmentTag").commit();

    updateCameraSettings();
    camera.setVideoSize(ScanSettings.getVideoWidth(), ScanSettings.getVideoHeight());
    camera.setZoomRatio(ScanSettings.getDefaultZoom());
  }

  /**
   * Camera start callback. A failed switch finishes with a camera error. On success the frame
   * gates are reset, the zoom mode is recomputed for the new camera and the sensors are
   * registered.
   */
  @Override
  public void onCameraSwitched(boolean isSwitched) {
    Logger2.log("switch camera, ms: " + (System.currentTimeMillis() - switchStartTime));
    state.skippedFrames = 0;
    state.active = false;

    if (!isSwitched) {
      FaceExtractor extractor = faceExtractor;
      if (extractor != null) {
        extractor.pause();
      }
      finishScan(4, new DeviceErrorException(500, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.cameraError)));
      return;
    }

    int cameraIndex = camera.getCameraIndex();
    zoomMode = ScanSettings.resolveModeWithId(scenarioInfo, DocumentReader.getInstance().getSettings().shouldManualCrop(), cameraIndex, authCameraId);

    // On chameleon devices the auth camera gets IR light, and frames pause for 300 ms while it
    // comes up.
    if (DeviceInfo2.isChameleon() && cameraIndex == authCameraId) {
      FlashController.enableIr();
      state.active = true;
      handler.postDelayed(this::resetFrameFlag, 300L);
    }

    cameraStarted = true;

    Sensor linearSensor = linearAccelerationSensor;
    if (linearSensor != null) {
      SensorManager manager = sensorManager;
      if (manager != null) {
        manager.registerListener(this, linearSensor, SensorManager.SENSOR_DELAY_UI);
      }
    }
    Sensor light = lightSensor;
    if (light != null) {
      SensorManager manager = sensorManager;
      if (manager != null) {
        manager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
      }
    }

    // A plain camera switch restarts recording with the known rotation; a recreated fragment keeps
    // it.
    if (sensorRotation != -1 && !cameraFragmentRecreated) {
      resetCapture();
      isRecording = ScanSettings.isRecordingEnabled();
    }

    cameraFragmentRecreated = false;
    if (overlayReady) {
      onViewReady();
    }
  }

  /**
   * Motion check: the change in the summed axes is divided by the elapsed ms and scaled by 10000.
   * A change of 0.5 over 40 ms gives 125 and counts as still; 1.0 over 40 ms gives 250 and counts
   * as moving. Samples within 30 ms clear the flag without being stored.
   */
  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    int type = sensorEvent.sensor.getType();
    int angle = 0;
    if (type != Sensor.TYPE_ACCELEROMETER) {
      if (type == Sensor.TYPE_LINEAR_ACCELERATION) {
        float[] values = sensorEvent.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        long curTime = System.currentTimeMillis();
        long lastTime = lastSensorTime;
        // Check the movement not more often than every 30 ms
        if (curTime - lastTime > 30L) {
          lastSensorTime = curTime;

          if (Math.abs(x + y + z - lastAccelX - lastAccelY - lastAccelZ) / (curTime - lastTime) * 10000.0F > 150.0F) {
            synchronized (FRAME_LOCK) {
              deviceMoving = true;
            }
            showMessageDelayed(false, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.deviceMovingMessage), 1000);
          } else {
            synchronized (FRAME_LOCK) {
              deviceMoving = false;
            }
          }
          lastAccelX = x;
          lastAccelY = y;
          lastAccelZ = z;
        } else {
          synchronized (FRAME_LOCK) {
            deviceMoving = false;
          }
        }
      }
    } else {
      float[] values = sensorEvent.values;
      float x = values[0];
      float y = values[1];
      if (x < -5.0F && y < 5.0F && y > -5.0F) {
        angle = 90;
      } else if (x > 5.0F && y < 5.0F && y > -5.0F) {
        angle = -90;
      }
      // The accelerometer is used for a single reading only. It is unregistered after the first
      // event, whatever the reading: 0 (portrait or flat) and the landscape 90 or -90 all set the
      // initial orientation.
      onOrientationChange(angle);
      // Only the first accelerometer event is needed
      sensorManager.unregisterListener(this, accelerometer);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * Applies the focus-pause and autofocus settings; does nothing before the camera fragment
   * exists.
   */
  protected void updateCameraSettings() {
    if (camera == null) {
      return;
    }
    pauseOnFocus = ScanSettings.isFocusPauseEnabled();
    camera.setAutoFocusEnabled(ScanSettings.isAutoFocusEnabled());
  }

  /**
   * A torch is needed only when torch mode is enabled and the scenario uses the UV torch.
   */
  @Override
  protected boolean needsBle() {
    return ScanSettings.isTorchModeEnabled() &&
        scenarioInfo.uvTorch;
  }

  /**
   * Sets up views, sensors and the camera fragment. Locate mode swaps the scenario and saves the
   * old one. After recreation the fragment is found by tag and reused; only a new fragment gets
   * its index argument and focus settings.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (initFailed) {
      return;
    }

    if (ScanSettings.isLocateMode()) {
      savedScenario = DocumentReader.getInstance().getSettings().getScenario();
      DocumentReader.getInstance().getSettings().setScenario("Locate");
    }

    long startTime = System.currentTimeMillis();

    ScanSettings.getProcessParams();
    scenarioInfo = SessionHolder.getScenario();

    if (ScanSettings.isLegacyMode()) {
      ScanSettings.getProcessParams();
      scanItem = new NamedItem.Builder(null).build();
    }

    setContentView(LayoutIds2.layoutMain);
    overlayContainer = (RelativeLayout) findViewById(ViewIds.overlayContainer);
    cameraContainer = (RelativeLayout) findViewById(ViewIds.cameraContainer);
    backgroundView = findViewById(ViewIds.background);
    overlayContainer.addOnLayoutChangeListener(this::onLayoutChanged);

    int cameraId = ScanSettings.getCameraId(this, scenarioInfo);

    authCameraId = ScanSettings.getAuthCameraId();

    zoomMode = ScanSettings.resolveModeWithId(scenarioInfo,
        DocumentReader.getInstance().getSettings().shouldManualCrop(), cameraId, authCameraId);

    captureMode = ScanSettings.getScenarioMode(scenarioInfo);

    SensorManager systemService = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    sensorManager = systemService;

    if (systemService != null) {
      lightSensor = systemService.getDefaultSensor(Sensor.TYPE_LIGHT);
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if (ScanSettings.isMotionDetectionEnabled()) {
        linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
      }
    }
    // Continuous orientation updates; enabled only in onResume when the orientation follows the
    // sensor.
    orientationListener = new OrientationEventListener(this) {
      @Override
      public void onOrientationChanged(int i3) {
        onOrientationChange(i3);
      }
    };

    FragmentManager fm = getSupportFragmentManager();

    // Get fragment for recreated activity
    camera = (VideoCameraFragment) fm.findFragmentByTag("cameraFragmentTag");

    cameraCount = Camera.getNumberOfCameras();

    if (camera == null) {
      camera = createCameraFragment();
      // Pass camera index
      Bundle bundle = new Bundle();
      bundle.putInt("cameraID", cameraId);
      camera.setArguments(bundle);

      fm.beginTransaction().add(ViewIds.cameraContainer, camera, "cameraFragmentTag").commit();

      updateCameraSettings();
    }

    camera.setVideoSize(ScanSettings.getVideoWidth(), ScanSettings.getVideoHeight());

    camera.setZoomRatio(ScanSettings.getScaleForIndex(cameraId));

    gestureDetector = new GestureDetector(this, tapListener);
    scaleDetector = new ScaleGestureDetector(this, scaleListener);
    Logger2.log("OnCreate finished, ms: " + (System.currentTimeMillis() - startTime));
  }

  /**
   * Resolves the orientation from the settings and the scenario: value 1 forces 0, 4 forces 2, 3
   * forces 1. Value 2 starts at 2 but still follows the sensor, ignoring portrait. Otherwise the
   * sensor decides, or 0 when none is available.
   */
  @Override
  protected void onResume() {
    super.onResume();

    backgroundView.setBackgroundColor(ViewSettings.getHintColor());

    int orientationMode = ScanSettings.getOrientationMode();
    boolean useSensor = false;
    if (orientationMode != 1 && scenarioInfo.frameOrientation != 1) {
      if (ScanSettings.getOrientationMode() != 4 && scenarioInfo.frameOrientation != 4) {
        if (ScanSettings.getOrientationMode() != 3 && scenarioInfo.frameOrientation != 3) {
          if (ScanSettings.getOrientationMode() == 2 || scenarioInfo.frameOrientation == 2) {
            orientation = 2;
            sensorRotation = 2;
            forceOrientationUpdate = true;
          }
          if (accelerometer != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
            useSensor = true;
          } else {
            orientation = 0;
            sensorRotation = 0;
          }
        } else {
          orientation = 1;
          sensorRotation = 1;
        }
      } else {
        orientation = 2;
        sensorRotation = 2;
      }
    } else {
      orientation = 0;
      sensorRotation = 0;
    }

    // With the sensor, the overlay is built after the first accelerometer reading through
    // onOrientationChange; without it, the overlay is built now.
    if (useSensor) {
      sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    } else {
      onLayoutChangedTask();
    }

    // Recognition is re-enabled unless the BLE dialog is showing.
    Fragment fragment = bleDialog;
    if (fragment == null || !fragment.isAdded()) {
      setFrameState(true);
    }
  }

  /**
   * Creates the recording task at most once, and only with recording enabled, a known rotation and
   * captureMode 0.
   */
  protected void startCaptureSession() {
    if (ScanSettings.isRecordingEnabled() && sensorRotation != -1) {
      if (captureMode != 0) {
        return;
      }
      if (scanTask == null) {
        scanTask = new ScanTaskImpl(this, false, DocumentReader.getInstance().getProcessingSettings());
        startEncoding();
        scanTask.setResultCallback((i, s) -> releaseSession(i, s));
        isRecording = true;
      }
    }
  }

  /**
   * Stops sensors and recognition, hides progress and pauses the camera and face detection until
   * resume.
   */
  @Override
  protected void onPause() {
    super.onPause();

    disableSensors();
    setFrameState(false);
    ReaderOverlayFragment overlayFragment = overlay;
    if (overlayFragment != null) {
      overlayFragment.setProgressVisible(false);
    }
    VideoCameraFragment fragment = camera;
    if (fragment != null) {
      fragment.setRecording(false);
    }
    FaceExtractor extractor = faceExtractor;
    if (extractor != null) {
      extractor.pause();
    }
  }

  /**
   * destroyed makes onAction drop late results; pending handler tasks are removed so they cannot
   * touch released views.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (overlayReady) {
      Fragment fragment = overlay;
      if (fragment != null) {
        fragment.onDestroy();
      }
    }
    overlayReady = false;
    destroyed = true;
    unbindBleService();
    FaceExtractor extractor = faceExtractor;
    if (extractor != null) {
      extractor.release();
      faceExtractor = null;
    }
    handler.removeCallbacksAndMessages(null);
    gestureDetector = null;
    scaleDetector = null;
    orientationListener = null;
    ExecutorService service = pictureExecutor;
    if (service != null) {
      service.shutdown();
      pictureExecutor = null;
    }
  }

  @Override
  public void onBackPressed() {
    // Serial images are being recognized
    if (state.dataValid) {
      return;
    }
    super.onBackPressed();
  }

  /**
   * Missing intent extras default to true and pass. A denied permission or no camera finishes with
   * an error, and an invalid scenario resets the reader.
   */
  @Override
  protected boolean isReaderReady() {
    if (!super.isReaderReady()) {
      return false;
    }

    Intent intent = getIntent();
    if (intent != null) {
      if (!intent.getBooleanExtra("PermissionGranted", true)) {
        Logger2.log("Don't have permissions to use camera");
        finishScan(4, new DeviceErrorException(500, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.cameraError)));
        return false;
      }
      if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
        Logger2.log("Camera is not available");
        finishScan(4, new DeviceErrorException(500, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.cameraUnavailableError)));
        return false;
      }
    }
    if (!ScanSettings.isLegacyMode() && !ScannerChecks.checkScenario(DocumentReader.getInstance().pendingCompletion)) {
      Logger2.log("Scenario is invalid");
      DocumentReader.getInstance().resetState();
      return false;
    }
    return true;
  }

  /**
   * Overlay callback once its views exist. It marks the overlay ready and applies customisation,
   * and sets camera-dependent geometry only after the camera started. When a torch is needed but
   * not connected, no title is set here; onDeviceConnected posts it later. It ends by resuming any
   * pending page.
   */
  @Override
  public void onViewReady() {
    if (scenarioInfo == null) {
      return;
    }
    if (overlay == null) {
      return;
    }
    startCaptureSession();
    ReaderOverlayFragment overlayFragment = overlay;
    overlayReady = true;
    animationPause = false;
    onResultsReady();
    if (ScanSettings.isCaptureButtonMode(captureMode)) {
      showMessage(true, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.captureTitle));
    } else if (needsBle()) {
      BLEWrapper wrapper = bleWrapper;
      if (wrapper != null && wrapper.isConnected()) {
        showMessage(true, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.defaultTitle));
      }
    } else {
      showMessage(true, DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.defaultTitle));
    }
    overlayFragment.setReaderConfig(scenarioInfo);
    overlayFragment.setStrictBounds(DocumentReader.getInstance().getSettings().displayParams);
    if (cameraStarted) {
      overlayFragment.setCardSize(camera.getCameraOrientation(), camera.getPreviewWidth(), camera.getPreviewHeight());
      overlayFragment.setFrontCamera(camera.isFrontCamera());
      overlayFragment.alignContent(zoomMode, ViewSettings.getShadowColor());
      if (ViewSettings.hasHelpAnimation() && !helpAnimationShown) {
        helpAnimationShown = overlayFragment.showHelpAnimation(ViewSettings.getHelpAnimation(this, scenarioInfo),
            ViewSettings.getHelpAnimationDelay(), ViewSettings.getHelpAnimationDuration());
      }
    }
    if (closeButtonShown) {
      overlayFragment.showCloseButton();
    }
    scheduleHint(ScanSettings.getHintDelay(scenarioInfo.manualCrop));
    overlayFragment.setSwitchCameraVisible(ScanSettings.isSwitchCameraEnabled() && cameraCount > 1);
    overlayFragment.setTorchVisible(camera.isRecording() && ScanSettings.isTorchButtonEnabled());
    overlayFragment.setFlashVisible(ScanSettings.isFlashButtonVisible());
    overlayFragment.setFrameModeVisible(ScanSettings.isFrameModeButtonEnabled() && !zoomMode.equals("none"));
    overlayFragment.setSkipButtonVisible(skipButtonShown);
    if (needsBle()) {
      if (!DeviceInfo2.isChameleon()) {
        overlayFragment.setBleIndicatorVisible(true);
      }
      BLEWrapper wrapper = bleWrapper;
      if (wrapper != null && wrapper.isConnected()) {
        overlay.setTintFilter(Color.GREEN);
        if (!DeviceInfo2.isLegacyDevice()) {
          overlay.setRatingVisible(true);
          overlay.setRatingLevel(bleWrapper.getBatteryValue());
        }
      } else {
        overlay.setTintFilter(Color.WHITE);
      }
    } else {
      overlayFragment.setBleIndicatorVisible(false);
    }
    continueNextPage();
  }

  /**
   * Applies custom texts and styling to the overlay. The lock is lifted briefly so showMessage
   * accepts the custom text, then set again so later messages do not replace it.
   */
  @Override
  public void onResultsReady() {
    ReaderOverlayFragment overlayFragment = overlay;
    if (overlayFragment == null) {
      return;
    }
    // Custom texts stay until they are reset
    String customTitle = ViewSettings.getFontFamily();
    if (customTitle != null) {
      if (!titleLocked) {
        handler.removeCallbacks(restoreTitleTask);
      }
      titleLocked = false;
      showMessage(true, customTitle);
      titleLocked = true;
    } else {
      titleLocked = false;
    }

    String customMessage = ViewSettings.getFontName();
    if (customMessage != null) {
      if (!messageLocked) {
        handler.removeCallbacks(hideMessageTask);
      }
      messageLocked = false;
      showMessage(false, customMessage);
      messageLocked = true;
    } else {
      messageLocked = false;
    }

    if (ViewSettings.isAnimated()) {
      titleVisibility = View.VISIBLE;
    } else {
      titleVisibility = View.INVISIBLE;
    }
    overlayFragment.setTextVisibility(true, titleVisibility);

    if (!ViewSettings.isGuideEnabled()) {
      handler.removeCallbacks(hideMessageTask);
      messageVisibility = View.INVISIBLE;
    } else {
      messageVisibility = View.VISIBLE;
    }

    overlayFragment.applyCustomization(ViewSettings.getLocalizedLabels());
    overlayFragment.setTextVisibility(false, messageVisibility);

    overlayFragment.setTextColor(true, ViewSettings.getTextColor(this));
    overlayFragment.setTypeface(true, ViewSettings.getBorderTypeface());
    overlayFragment.setTextSize(true, ViewSettings.getBorderFontSize());
    overlayFragment.setTextBackgroundTint(true, ViewSettings.getHighlightColor(this));
    overlayFragment.setTextColor(false, ViewSettings.getFontColor());
    overlayFragment.setTypeface(false, ViewSettings.getFontTypeface());
    overlayFragment.setTextSize(false, ViewSettings.getFontSize());
    overlayFragment.setTextBackgroundTint(false, ViewSettings.getSecondaryColor(this));

    overlayFragment.setTintColor(ViewSettings.getTintColor(this));
    overlayFragment.setProgressColor(ViewSettings.getProgressColor(this));
    overlayFragment.setProgressSize(ViewSettings.getPaddingPx(this));
    overlayFragment.setTitleOffset(ViewSettings.getBorderWidth());
    overlayFragment.setMessageOffset(ViewSettings.getLineSpacing());

    overlayFragment.setDocumentImage(ViewSettings.getDocumentIcon(this, scenarioInfo),
        ViewSettings.getScaleType(),
        ViewSettings.getSecondaryMatrix());

    overlayFragment.setResultText(ViewSettings.getCameraIcon());
    overlayFragment.setResultOffset(ViewSettings.getLabelText());

    overlayFragment.setMaskAlpha(ViewSettings.shouldHideOverlay(scenarioInfo, camera.getCameraIndex(), authCameraId) ? ViewSettings.getAlphaLevel() : 0.0F);

    overlayFragment.setCornerRadius(ViewSettings.getRadius());
    overlayFragment.setStrokeCap(ViewSettings.getCapStyle());
    overlayFragment.setOverlayMode(ViewSettings.getPointSize());
    overlayFragment.setGuidelinePercent(ViewSettings.getOpacity());
    overlayFragment.setStrokeColor(ViewSettings.getStrokeWidthPx(this));

    overlayFragment.setShapeKind(ViewSettings.getMode());
    overlayFragment.setStrokeWidth(ViewSettings.getPointSizePx(this));

    overlayFragment.setFlashImage(ViewSettings.getInfoIcon(this));
    overlayFragment.setGalleryImage(ViewSettings.getCloseIcon(this));

    if (camera.isTorchOn()) {
      overlayFragment.setCaptureImage(ViewSettings.getIconForeground(this));
    } else {
      overlayFragment.setCaptureImage(ViewSettings.getIconBackground(this));
    }

    overlayFragment.setHelpImage(getZoomDrawable(zoomMode));
    overlayFragment.setBackImage(ViewSettings.getBackIcon(this));
    overlayFragment.setButtonSize((int) ViewSettings.getCornerRadius(this));
  }

  /**
   * Routes overlay buttons. Close keeps the previous page result and finishes with code 3.
   */
  @Override
  public void onButtonClick(int i) {
    if (i == ViewIds.skipButton) {
      startProcessing();
    } else if (i == ViewIds.switchCameraButton) {
      toggleCamera();
    } else if (i == ViewIds.captureButton) {
      onCaptureRequested();
    } else if (i == ViewIds.closeButton) {
      Logger2.log("Click on close button");
      closing = false;
      resultCode = 1;
      finishEncoding();
      DocumentReader.getInstance().lastResults = previousResults;
      finishScan(3, null);
    } else if (i == ViewIds.torchButton) {
      toggleTorch();
    } else if (i == ViewIds.frameModeButton) {
      toggleZoomMode();
    }
  }

  /**
   * Pinch zoom only when allowed; taps always reach the focus detector.
   */
  @Override
  public void onPreviewTouch(MotionEvent motionEvent) {
    if (ScanSettings.isZoomAllowed(camera.isPinchEnabled())) {
      ScaleGestureDetector detector = scaleDetector;
      if (detector != null) {
        detector.onTouchEvent(motionEvent);
      }
    }
    GestureDetector detector = gestureDetector;
    if (detector != null) {
      detector.onTouchEvent(motionEvent);
    }
  }

  @Override
  public void onTransceiverRequest(RequestResponseData requestResponseData, boolean isSecureConnection, String url) {
  }

  /**
   * Scales the camera zoom by the pinch factor and shows the value as a debug caption.
   */
  private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
      camera.setZoom(ZoomMath.scaleToZoom(camera, scaleGestureDetector.getScaleFactor()));
      showZoomHint("Zoom: " + camera.getZoomValue() + "x");
      return true;
    }
  };

  private final GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
      return super.onDoubleTap(motionEvent);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
      focusAtPoint(motionEvent.getX(), motionEvent.getY());
      return super.onSingleTapConfirmed(motionEvent);
    }
  };

  /**
   * Hides the guide message; 4 is View.INVISIBLE.
   */
  private final Runnable hideMessageTask = new Runnable() {
    @Override
    public void run() {
      overlay.setTextVisibility(false, 4);
    }
  };

  /**
   * Puts the default title back after a timed title.
   */
  private final Runnable restoreTitleTask = () -> showDefaultTopMessage();

  /**
   * Returns the card frame to the shadow colour after the found-document highlight.
   */
  private final Runnable restorePreviewTask = new Runnable() {
    @Override
    public void run() {
      overlay.alignContent(zoomMode, ViewSettings.getShadowColor());
    }
  };

  private final Runnable clearInfoTask = new Runnable() {
    @Override
    public void run() {
      overlay.setCaptionVisible(false);
    }
  };

  /**
   * BLE and flash events. UI updates are posted through handler, while the flash events set the
   * ReaderState flags that processCoupleImages reads.
   */
  private final SmartCardListener bleCallback = new CardReaderCallbackAdapter() {
    private void updateBatteryLevel(int batteryLevel) {
      if (overlayReady) {
        overlay.setRatingLevel(batteryLevel);
      }
    }

    // Closes the search dialog, tints the indicator green and sends the current battery value
    // through onBatteryValueReceived, which ignores -1.
    private void updateDeviceState() {
      Fragment fragment = bleDialog;
      if (fragment != null && fragment.isAdded()) {
        bleDialog.dismiss();
      }

      if (overlayReady) {
        overlay.setTintFilter(Color.GREEN);
      }

      if (bleWrapper != null && !DeviceInfo2.isLegacyDevice()) {
        CaptureActivity3.this.bleCallback.onBatteryValueReceived(bleWrapper.getBatteryValue());
      }
    }

    @Override
    public void onBatteryValueReceived(int batteryLevel) {
      Logger2.log("onCharacteristicNotified battery level: " + batteryLevel);
      if (batteryLevel != -1) {
        handler.post(() -> updateBatteryLevel(batteryLevel));
      }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
      Logger2.log("BLE has connected");
      postMessage(DocumentReader.getInstance().getLocalizedString(CaptureActivity3.this, null, StringResIds.defaultTitle));
      handler.post(() -> updateDeviceState());
      postMessage(DocumentReader.getInstance().getLocalizedString(CaptureActivity3.this, null, StringResIds.defaultTitle));
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
      Logger2.log("onDeviceConnecting");
      postMessage("Connecting to torch...");
    }

    // Clears the flash-stage flags so no flash image is stored, and releases a torch held for
    // flashing.
    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
      Logger2.log("BLE has disconnected");
      resetBleSearch();
      state.flashEnabled = false;
      state.uvFlashFinished = false;
      state.faceEnabled = false;

      // Unlock camera settings
      if (torchLocked) {
        camera.setTorch(false, false);
      }
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (overlayReady) {
            overlay.setTintFilter(Color.WHITE);
            overlay.setRatingVisible(false);
          }
        }
      });
    }

    @Override
    public void onDeviceReady() {
      Logger2.log("BLE is ready");
    }

    @Override
    public void onDeviceSearching() {
      Logger2.log("onDeviceSearching");
      postMessage("Searching a torch...");
    }

    @Override
    public void onDeviceStopSearching() {
      Logger2.log("onDeviceStopSearching");
      if (!bleWrapper.isConnected()) {
        postMessage(DocumentReader.getInstance().getLocalizedString(CaptureActivity3.this, null, StringResIds.defaultTitle));
        resetBleSearch();
      }
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String error, int errorCode) {
      resetBleSearch();
      Logger2.log("onError: " + error);
    }

    // A lost link is handled exactly like a disconnect.
    @Override
    public void onLinkLossOccurred(BluetoothDevice bluetoothDevice) {
      Logger2.log("Connection loss");
      onDeviceDisconnected(bluetoothDevice);
    }

    // Flash cycle order: this clears the flags, onStartFlashingWithDelay allows the IR image,
    // onStopBeforeFinishFlashing allows the UV image, and onStopFlashingWithDelay allows the white
    // image and the next cycle.
    @Override
    public void onStartFlashing() {
      state.flashEnabled = false;
      state.uvFlashFinished = false;
      state.faceEnabled = false;
    }

    @Override
    public void onStartFlashingWithDelay() {
      state.flashEnabled = true;
    }

    @Override
    public void onStopBeforeFinishFlashing() {
      // The torch is switched back on and held for the frames after the flash.
      camera.setTorch(true, false);
      torchLocked = true;
      state.uvFlashFinished = true;
    }

    @Override
    public void onStopFlashingWithDelay() {
      Logger2.log("Device has stopped flashing");
      state.faceEnabled = true;
      flashingRequested = false;
    }
  };

}
