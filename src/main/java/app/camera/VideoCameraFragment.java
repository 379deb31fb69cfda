/*
 * Abstract camera Fragment that leaves device control (preview start, release, zoom, torch, focus
 * areas, capture) to subclasses and keeps the shared state and flows around it. onResume starts
 * the preview, and onPause stops capture and releases the camera. Frames that subclasses pass to
 * onPreviewFrame reach the host activity's FrameListener only while running and not capturing.
 * takePicture sets isCapturing and, where focus areas are supported, focuses at the preview
 * centre, retrying a failed focus up to twice through FocusRetryCallback before calling
 * startCapture. Subclasses finish with onPictureTaken, which clears the capture state; zoom
 * requests are clamped to 1–10 and mapped to a camera zoom index.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import util.DeviceInfo2;
import util.Logger2;
import util.ZoomCalculator;

import camera.VideoCameraFragmentAlt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class VideoCameraFragment extends Fragment {
    /**
     * Runs the delayed focus-reset task. It is kept apart from mainHandler, whose whole queue
     * stopCapture empties, and cancelFocusReset removes the task from it.
     */
    protected final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * One-shot: set by takePicture and cleared in onPictureTaken after delivery.
     */
    private VideoCameraFragment.PictureCallback pictureCallback;
    /**
     * One-shot: cleared after notifyFocusResult delivers a result and by resetFocus, so each focus
     * request gets at most one answer.
     */
    protected VideoCameraFragment.FocusResultCallback focusCallback;
    /**
     * Requested video size; setVideoSize changes it only for positive values, and chooseBestSize
     * uses it as the target aspect ratio and size.
     */
    protected int videoWidth = 1920;
    protected int videoHeight = 1080;
    protected boolean zoomEnabled;
    /**
     * Index into zoomRatios that getZoomValue reads.
     */
    protected int selectedZoomIndex = 0;
    protected int maxZoomLevel = 0;
    /**
     * Kept within 1.0 to 10.0 by setZoomRatio.
     */
    protected float zoomRatio = 1.0F;
    /**
     * Holds Integer zoom values in hundredths, since getZoomValue divides by 100 (for example 250
     * reads as 2.5).
     */
    protected List zoomRatios = new ArrayList<>();
    /**
     * Guards the assignment of shutterListener in onAttach.
     */
    protected final Object cameraLock = new Object();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The host activity, cast in onAttach and cleared in onDestroy; it receives preview frames
     * from onPreviewFrame.
     */
    protected FrameListener shutterListener;
    /**
     * -1 until set from the "cameraID" argument or by switchCamera; isFrontCamera treats 1 as the
     * front camera.
     */
    protected int cameraIndex = -1;

    /**
     * True from captureWithFocus until onPictureTaken; meanwhile it blocks a second capture and
     * stops frame forwarding.
     */
    protected boolean isCapturing;
    protected boolean isRunning;
    protected boolean isExposureLocked;
    private boolean isRecordingStarted;
    protected boolean isAutoFocus;
    /**
     * Failed focus attempts in the current capture; FocusRetryCallback retries while it stays at 2
     * or below, and onPictureTaken resets it.
     */
    protected int failedFocusAttempts = 0;
    /**
     * setPreviewPaused sets it to the inverse of the paused flag; resetFocus and switchCamera set
     * it back to true.
     */
    protected boolean isAutoFocusAllowed = true;
    /**
     * Non-null only while a reset is posted on mainThreadHandler.
     */
    protected Runnable resetFocusTask;
    protected View previewView;
    protected boolean isFocusAreaSupported;
    protected boolean isPreviewPaused;
    protected boolean isStopped;
    protected boolean isAspectMatched;
    protected float lastTouchX;
    protected float lastTouchY;
    protected int lastOrientation;
    protected float pinchStartDistance;
    protected int recordingMode;
    protected int sensorOrientation;
    /**
     * Picks the rule chooseBestSize applies among sizes of the right aspect ratio (1 to 4; any
     * other value keeps the first match).
     */
    protected int sizeSelectionMode = 1;
    protected boolean isCameraReady;
    /**
     * Written only by fitPreviewView, which stores the layout height here and the layout width in
     * previewHeight.
     */
    protected int previewWidth;
    protected int previewHeight;
    protected float zoomStep;
    protected int cameraOrientation;

    @Override
    public void onPause() {
        super.onPause();
        this.stopCapture();
    }

    public boolean isPreviewPausedState() {
        return this.isPreviewPaused;
    }

    public final boolean isAspectRatioMatched() {
        return this.isAspectMatched;
    }


    public abstract boolean isZoomSupported();


    protected abstract void releaseCamera();

    public abstract boolean isFlashSupported();

    public abstract boolean isFocusSupported();

    public final boolean isCameraReady() {
        return this.isCameraReady;
    }

    protected abstract void startCapture(ShutterCallback callback);

    /**
     * The callback is cleared even when it was null, so a second result for the same request goes
     * nowhere.
     */
    protected void notifyFocusResult(boolean success) {
        if (focusCallback != null) {
            focusCallback.onResult(success);
        }
        focusCallback = null;
    }

    protected void onPreviewFrame(byte[] frame) {
        // Frames are dropped while no listener is attached, while a picture is being taken, or
        // once stopCapture has cleared isRunning.
        if (this.shutterListener != null && this.isRunning && !this.isCapturing) {
            this.shutterListener.processFrame(frame);
        }

    }

    protected void onPictureTaken(Bitmap bitmap) {
        if (this.pictureCallback != null) {
            this.pictureCallback.onPicture(bitmap);
        }

        this.pictureCallback = null;
        // Resetting failedFocusAttempts gives the next capture a fresh retry budget, and clearing
        // isCapturing lets the next takePicture start.
        this.failedFocusAttempts = 0;
        this.isCapturing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startPreview();
    }


    protected abstract void startPreview();


    protected void stopCapture() {
        // Pending mainHandler messages are dropped and isRunning is cleared before the camera is
        // released, so no queued message runs and no frame is forwarded after the release; the
        // posted focus reset is removed last.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.isRunning = false;
        this.setRecording(false);
        this.releaseCamera();
        this.cancelFocusReset();
    }

    protected void cancelFocusReset() {
        // No-op when no reset is posted.
        if (this.resetFocusTask == null) {
            return;
        }
        mainThreadHandler.removeCallbacks(this.resetFocusTask);
        this.resetFocusTask = null;
    }


    public void setAutoFocusEnabled(boolean enabled) {
        this.isAutoFocus = enabled;
    }

    public final void setVideoSize(int width, int height) {
        // Non-positive sides keep their old value, so setVideoSize(1280, 0) leaves 1280×1080 when
        // starting from the defaults.
        if (width > 0) {
            this.videoWidth = width;
        }

        if (height > 0) {
            this.videoHeight = height;
        }

    }

    public final void focusAt(Point point, FocusResultCallback callback) {
        // resetFocus first cancels a pending reset and drops any earlier callback, so only this
        // request's callback can be answered.
        this.resetFocus();
        this.focusCallback = callback;
        this.setFocusAreas(getFocusAreas(point));
    }


    /**
     * Pauses the preview, which also blocks autofocus, and passes the flag on as the focus result.
     * It then posts ResetFocusTask to run resetAutoFocus after 2000 ms unless cancelFocusReset
     * removes it first.
     */
    protected void scheduleFocusReset(boolean needsContinuousFocus) {
        setPreviewPaused(true);
        this.notifyFocusResult(needsContinuousFocus);
        this.resetFocusTask = new ResetFocusTask();
        this.mainThreadHandler.postDelayed(this.resetFocusTask, 2000L);
    }

    public void setZoomRatio(float ratio) {
        // Values below 1 become 1 and values above 10 become 10; for example 0.5 gives 1.0 and 12
        // gives 10.0.
        if (ratio >= 1.0F) {
            this.zoomRatio = Math.min(ratio, 10.0F);
        } else {
            this.zoomRatio = 1.0F;
        }

        // With zoom disabled the ratio is only stored and no zoom is applied.
        if (zoomEnabled) {
            this.setZoom(computeZoomIndex());
        }

    }

    public abstract void setZoom(int zoomIndex);

    public abstract void setTorch(boolean isOn, boolean forBarcode);

    protected void setPreviewPaused(boolean paused) {
        this.isPreviewPaused = paused;
        this.isAutoFocusAllowed = !paused;
    }

    /**
     * Leaves isPreviewPaused as it is; only the pending reset, the callback and the autofocus flag
     * are reset.
     */
    public void resetFocus() {
        this.cancelFocusReset();
        this.focusCallback = null;
        this.isAutoFocusAllowed = true;
    }

    // Shrinks one side of the view so that it keeps the frame aspect ratio, then swaps the sides for portrait.
    protected void fitPreviewView(View view, int height, int width, int frameWidth, int frameHeight) {
        // For example, a 1920×1080 frame gives about 1.78.
        double aspectRatio = (double) frameWidth / frameHeight;
        double widthValue = width;
        double heightValue = height;
        // View shapes within 0.1 of the frame ratio are kept. For a 1000×1000 view and a 1920×1080
        // frame, 1000 × 1.78 = 1777 is wider than the view, so the height shrinks to 1000 / 1.78 =
        // 562, giving 1000×562.
        if (Math.abs(aspectRatio - widthValue / heightValue) > 0.1D) {
            double scaledWidth = heightValue * aspectRatio;
            if (widthValue >= scaledWidth) {
                width = (int) scaledWidth;
            } else {
                height = (int) (widthValue / aspectRatio);
            }
        } else {
            // Set only here, and only for a match within the tolerance.
            this.isAspectMatched = true;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int orientation = this.getResources().getConfiguration().orientation;
        int layoutWidth;
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT; in portrait the two sides swap, so
        // the 1000×562 example lays out 562 wide and 1000 tall.
        if (orientation == 1) {
            layoutWidth = height;
        } else {
            layoutWidth = width;
        }

        layoutParams.width = layoutWidth;
        this.previewHeight = layoutWidth;
        if (orientation == 1) {
            height = width;
        }

        layoutParams.height = height;
        this.previewWidth = height;
        view.setLayoutParams(layoutParams);
    }

    public final boolean isRecording() {
        return this.isExposureLocked || this.isRecordingStarted;
    }

    public final void switchCamera(int id) {
        // The old camera is stopped and released before the new index is used, and the pause and
        // focus flags are reset after the new preview starts.
        this.stopCapture();
        this.cameraIndex = id;
        this.startPreview();
        this.isStopped = false;
        this.isPreviewPaused = false;
        this.isAutoFocusAllowed = true;
    }


    public final boolean isFocusAreaAvailable() {
        return this.isFocusAreaSupported;
    }

    protected void captureWithFocus(ShutterCallback callback) {
        // A capture already in progress makes this a no-op.
        if (this.isCapturing) {
            return;
        }

        this.isCapturing = true;
        if (this.isFocusAreaSupported) {
            FocusResultCallback retryCallback = new FocusRetryCallback(this, callback);
            // Focuses at the preview centre, e.g. (540, 960) for a 1080×1920 preview, or (0, 0)
            // while no preview view is set. FocusRetryCallback starts the capture once focus
            // succeeds or has failed three times.
            this.focusAt(new Point(this.getPreviewWidth() / 2, this.getPreviewHeight() / 2), retryCallback);
        } else {
            // Without focus-area support the capture starts at once.
            this.startCapture(callback);
        }

    }

    protected Size chooseVideoSize(Size[] availableSizes) {
        return this.chooseBestSize(availableSizes, false);
    }

    public final void takePicture(ShutterCallback shutterListener, PictureCallback pictureCallback) {
        // Ignored during a capture, so the pending capture's picture callback is not replaced.
        if (this.isCapturing) {
            return;
        }

        this.pictureCallback = pictureCallback;
        this.captureWithFocus(shutterListener);
    }

    Size chooseBestSize(Size[] sizes, boolean isPicture) {
        Logger2.debug("Getting best suitable size for video frames");
        // Aspect ratios are compared as exact floats, so 1280×720 and 1920×1080 both match 16:9,
        // while a size that is off by one pixel does not.
        float aspectRatio = (float) this.videoWidth / this.videoHeight;
        List<Size> matchingSizes = new ArrayList<>();
        Logger2.debug("List of available sizes: ");
        for (Size size : sizes) {
            Logger2.debug(size.getWidth() + "*" + size.getHeight());
            if (aspectRatio == (float) size.getWidth() / size.getHeight()) {
                matchingSizes.add(size);
                // For videos an exact match of the requested size wins at once; pictures always go
                // through the mode rules.
                if (!isPicture && size.getWidth() == this.videoWidth && size.getHeight() == this.videoHeight) {
                    return size;
                }
            }
        }

        // Among the sizes with the requested aspect ratio, pick one according to sizeSelectionMode
        Size bestSize = null;
        for (Size candidate : matchingSizes) {
            if (bestSize != null) {
                int mode = this.sizeSelectionMode;
                // Mode 1 replaces the best with any candidate that is not smaller on either side,
                // so 1280×720, 1920×1080, 960×540 ends on 1920×1080; mode 2 does the reverse to
                // find the smallest.
                if (mode == 1) {
                    if (candidate.getHeight() < bestSize.getHeight() || candidate.getWidth() < bestSize.getWidth()) {
                        continue;
                    }
                } else if (mode == 2) {
                    if (candidate.getHeight() > bestSize.getHeight() || candidate.getWidth() > bestSize.getWidth()) {
                        continue;
                    }
                } else if (mode == 3) {
                    if (candidate.getWidth() < this.videoWidth || candidate.getHeight() < this.videoHeight) {
                        return bestSize;
                    }
                } else if (mode == 4) {
                    if (candidate.getWidth() <= this.videoWidth && candidate.getHeight() <= this.videoHeight) {
                        return candidate;
                    }
                } else {
                    // Any other mode keeps the first match.
                    continue;
                }
            }

            bestSize = candidate;
        }

        // With no size of the right ratio, the first offered size is used; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        return bestSize == null ? sizes[0] : bestSize;
    }

    protected abstract void setFocusAreas(List areas);

    public void stop() {
        this.stopCapture();
    }

    public abstract void setAutoFocusLocked(boolean locked);

    public abstract void resetAutoFocus();

    public abstract void setRecording(boolean recording);

    public final ByteBuffer wrapBuffer(byte[] data) {
        // ByteBuffer.wrap shares the array, so writes through the buffer change data.
        return ByteBuffer.wrap(data);
    }


    public final int getCameraIndex() {
        return this.cameraIndex;
    }

    public final int getRecordingMode() {
        return this.recordingMode;
    }

    public final int getCameraOrientation() {
        return this.cameraOrientation;
    }


    protected int computeZoomIndex() {
        float ratio = this.zoomRatio;
        if (ratio <= 1.0F) {
            return 0;
        } else {
            int zoomIndex = ZoomCalculator.findZoomIndex(this, ratio);
            // An index of 0 or 1, or an absent or empty ratio list, gives 0. Larger indexes are
            // capped at maxZoomLevel, so 7 with a maximum of 5 gives 5.
            return zoomIndex <= 1.0F || this.zoomRatios == null || this.zoomRatios.size() == 0 ? 0 : Math.min(zoomIndex, this.getMaxZoomLevel());
        }
    }


    protected List getFocusAreas(Point point) {
        // Passes the tap point, the current preview size, the front-camera flag and whether this
        // is a VideoCameraFragmentAlt to the device helper.
        return DeviceInfo2.buildFocusAreas(point.x, point.y, this.getPreviewWidth(), this.getPreviewHeight(), this.isFrontCamera(), this instanceof VideoCameraFragmentAlt);
    }

    protected ByteBuffer createFrameBuffer(int width, int height) {
        // Size is width × height × bits per pixel / 8; a 1920×1080 frame in a 12-bit format needs
        // 3,110,400 bytes.
        int bufferSize = width * height * ImageFormat.getBitsPerPixel(this.getPreviewFormat()) / 8;
        return ByteBuffer.wrap(new byte[bufferSize]);
    }

    public interface FocusResultCallback {
        void onResult(boolean success);
    }

    class ResetFocusTask implements Runnable {
        private ResetFocusTask() {
        }

        public void run() {
            Logger2.debug("Reset continuous focus");
            // The field is cleared before resetAutoFocus runs, so a later cancelFocusReset finds
            // nothing to remove.
            resetFocusTask = null;
            resetAutoFocus();
        }
    }

    /**
     * Decides after each focus attempt whether to retry the focus or to start the capture.
     */
    class FocusRetryCallback implements FocusResultCallback {
        final VideoCameraFragment fragment;
        final ShutterCallback shutterCallback;

        FocusRetryCallback(VideoCameraFragment fragment, ShutterCallback shutterCallback) {
            this.fragment = fragment;
            this.shutterCallback = shutterCallback;
        }

        public void onResult(boolean success) {
            // Each failure is counted: failures one and two trigger a retry, and the third or any
            // success starts the capture, so at most three focus attempts precede a capture. The
            // retry is posted through new Handler() on the current thread's Looper, so it runs
            // after this callback returns.
            if (!success && ++this.fragment.failedFocusAttempts <= 2) {
                (new Handler()).post(new VideoCameraFragment.FocusRetryCallback.RetryFocusTask(this));
            } else {
                this.fragment.startCapture(this.shutterCallback);
            }

        }

        class RetryFocusTask implements Runnable {
            final VideoCameraFragment.FocusRetryCallback retryCallback;

            RetryFocusTask(VideoCameraFragment.FocusRetryCallback retryCallback) {
                this.retryCallback = retryCallback;
            }

            public void run() {
                VideoCameraFragment.FocusRetryCallback callback = this.retryCallback;
                // captureWithFocus returns early while isCapturing is set, so the flag must be
                // cleared for the retry to proceed.
                callback.fragment.isCapturing = false;
                callback.fragment.captureWithFocus(callback.shutterCallback);
            }
        }
    }

    /**
     * Pairs a rectangle with a weight; both are fixed at construction.
     */
    public static class FocusArea {
        public final Rect area;
        public final int weight;

        public FocusArea(Rect area, int weight) {
            this.area = area;
            this.weight = weight;
        }
    }



    public abstract int getPreviewFormat();

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public final int getMaxZoomLevel() {
        return this.maxZoomLevel;
    }


    public abstract int getSensorWidth();

    public abstract int getSensorHeight();

    public final int getPreviewWidth() {
        // Returns 0 until a preview view exists, whatever fitPreviewView stored.
        return this.previewView == null ? 0 : this.previewWidth;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        synchronized(this.cameraLock) {
            // The host activity must implement FrameListener or the cast throws
            // ClassCastException; isCapturing is cleared so each attach starts with no capture
            // pending.
            this.shutterListener = (FrameListener) this.getActivity();
            this.isCapturing = false;
        }
    }

    public final int getPreviewHeight() {
        return this.previewView == null ? 0 : this.previewHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes such as rotation.
        this.setRetainInstance(true);
        if (this.getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so arguments without "cameraID"
            // select index 0 rather than keeping -1.
            this.cameraIndex = this.getArguments().getInt("cameraID");
        }
    }

    public abstract Float getMinExposure();

    public abstract Float getMaxExposure();

    public abstract Integer getExposureStep();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }


    public abstract int getLayoutId();


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.shutterListener = null;
    }

    public final int getSelectedZoomIndex() {
        return this.selectedZoomIndex;
    }

    public final float getZoomValue() {
        // Reads the selected entry as hundredths, e.g. 150 gives 1.5, and gives 1.0 when there are
        // no ratios. Entries must be Integer or the cast fails.
        return getZoomRatios() != null && getZoomRatios().size() != 0 ? (float)((Integer)getZoomRatios().get(getSelectedZoomIndex())).intValue() / 100.0F : 1.0F;
    }


    public final List getZoomRatios() {
        return this.zoomRatios;
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public boolean isStopped() {
        return this.isStopped;
    }

    public boolean isFrontCamera() {
        return this.getCameraIndex() == 1;
    }

    public abstract boolean isTorchOn();

    public View getPreviewView() {
        return this.previewView;
    }

    public boolean isAutoFocus() {
        return this.isAutoFocus;
    }

    /**
     * Pinch zoom works where the camera zooms.
     */
    public boolean isPinchEnabled() {
        return this.zoomEnabled;
    }

    /**
     * The sensor sensitivity of the last frame, or null where the camera does not tell.
     */
    public abstract Integer getIso();

    /**
     * The exposure time of the last frame in seconds, or null where the camera does not tell.
     */
    public abstract Float getExposureTime();




    public interface PictureCallback {
        void onPicture(Bitmap bitmap);
    }
}
