/*
 * Runs the scan camera on camera2, with all camera work on a private handler thread. startPreview
 * picks a camera, reads its limits into the inherited zoom and focus fields and opens it; onOpened
 * then calls createSession, which builds one capture request feeding the preview texture and a YUV
 * ImageReader. Each reader frame is packed to NV21, kept as lastFrame and posted to the main
 * thread's onPreviewFrame, and startCapture decodes lastFrame instead of taking a still. Every
 * setter edits the shared request builder, then updateRequest reissues it as the repeating
 * request, and releaseCamera undoes startPreview under cameraLock.
 */
package camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ralnevio.documentreader.api.LayoutIds2;
import com.ralnevio.documentreader.api.ViewIds;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.VideoCameraFragment;
import util.DeviceInfo2;
import util.Logger2;

/**
 * The scan screen's camera through camera2: YUV frames handed on as NV21, zoom by crop region,
 * torch, tap-to-focus regions, and the last frame as the still picture.
 */
public class VideoCameraFragmentAlt extends VideoCameraFragment {
    /**
     * Camera callbacks, capture results and reader frames all run on this thread's looper; results
     * reach the UI only through mainHandler posts.
     */
    private HandlerThread thread;
    private Handler cameraHandler;
    private CameraDevice device;
    private CameraCaptureSession session;
    /**
     * One builder shared by every setter: each change stays in it, so each later request built
     * from it also carries the earlier zoom, torch, lock and focus settings.
     */
    private CaptureRequest.Builder request;
    private ImageReader reader;
    private CameraCharacteristics characteristics;
    /**
     * Zero by zero until startPreview picks a size, so the size getters report 0 before then.
     */
    private Size frameSize = new Size(0, 0);
    /**
     * Written on the camera thread and read by startCapture on another, hence volatile; toNv21
     * allocates a new array for each frame, so a reader never sees one being filled.
     */
    private volatile byte[] lastFrame;
    /**
     * Result of the latest repeating-request frame, the source of getIso and getExposureTime; null
     * until the first frame completes.
     */
    private volatile TotalCaptureResult lastResult;
    private Surface previewSurface;
    /**
     * Set once the one-shot focus trigger has completed; the repeating result listener then waits
     * for a locked AF state and clears it.
     */
    private volatile boolean focusPending;

    @Override
    public int getLayoutId() {
        return LayoutIds2.camera2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(ViewIds.cameraView);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void startPreview() {
        // Returns at once if a camera is already open or the fragment has no context, so a second
        // call opens no second device or thread.
        synchronized (cameraLock) {
            if (device != null || getContext() == null) {
                return;
            }
            thread = new HandlerThread("camera2");
            thread.start();
            cameraHandler = new Handler(thread.getLooper());
            CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] ids = manager.getCameraIdList();
                if (ids.length == 0) {
                    return;
                }
                // Clamps cameraIndex into the id list: -1 picks the first camera, and 5 with two
                // cameras picks the second.
                String id = ids[Math.max(0, Math.min(cameraIndex, ids.length - 1))];
                characteristics = manager.getCameraCharacteristics(id);
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                cameraOrientation = orientation == null ? 0 : orientation;
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                frameSize = chooseVideoSize(map.getOutputSizes(ImageFormat.YUV_420_888));
                Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                zoomRatios = new ArrayList<>();
                // Zoom steps of 0.1x from 1x up to the maximum digital zoom, kept as percents: a
                // maximum of 4.0 gives 100, 110 … 400, 31 entries and maxZoomLevel 30. A missing
                // maximum gives no entries and 1.0 gives one, so in both cases maxZoomLevel is 0
                // and zoom stays off.
                for (int percent = 100; maxZoom != null && percent <= maxZoom * 100; percent += 10) {
                    zoomRatios.add(percent);
                }
                maxZoomLevel = Math.max(0, zoomRatios.size() - 1);
                zoomEnabled = maxZoomLevel > 0;
                Integer regions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                isFocusAreaSupported = regions != null && regions > 0;
                // Two buffers at the chosen size. onImage takes only the latest image, so when
                // conversion is slow, older frames are dropped rather than queued.
                reader = ImageReader.newInstance(frameSize.getWidth(), frameSize.getHeight(), ImageFormat.YUV_420_888, 2);
                reader.setOnImageAvailableListener(this::onImage, cameraHandler);
                // Opening is asynchronous: device is set and the session is built only in
                // onOpened, on the camera thread, after startPreview has returned.
                manager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        device = camera;
                        createSession();
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        camera.close();
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        Logger2.log("Camera error " + error);
                        camera.close();
                    }
                }, cameraHandler);
            } catch (CameraAccessException | RuntimeException e) {
                Logger2.logException(e);
            }
        }
    }

    private void createSession() {
        try {
            List<Surface> surfaces = new ArrayList<>();
            request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The preview surface is added only if the view is a TextureView whose texture already
            // exists; otherwise the session feeds the reader alone, and frames still reach
            // onPreviewFrame.
            SurfaceTexture texture = previewView instanceof TextureView ? ((TextureView) previewView).getSurfaceTexture() : null;
            if (texture != null) {
                // Sizes the texture's buffers to the reader's frame size, so the preview and the
                // analysed frames have one resolution.
                texture.setDefaultBufferSize(frameSize.getWidth(), frameSize.getHeight());
                Surface preview = new Surface(texture);
                previewSurface = preview;
                surfaces.add(preview);
                request.addTarget(preview);
            }
            surfaces.add(reader.getSurface());
            request.addTarget(reader.getSurface());
            // Continuous-picture AF is the default mode; setFocusAreas leaves it for AUTO and
            // resetAutoFocus restores it.
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    // From here on, updateRequest reaches the camera; the call below starts the
                    // repeating request with every setting stored in the builder so far.
                    session = configured;
                    isRunning = true;
                    isCameraReady = true;
                    updateRequest();
                    // Posted because this callback runs on the camera thread, not the main thread.
                    mainHandler.post(() -> {
                        if (shutterListener != null) {
                            shutterListener.onCameraSwitched(true);
                        }
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    Logger2.log("Camera session failed");
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Attached to every repeating request, so it sees the result of each frame; focus completion
     * is detected here, on whichever later frame reports a locked AF state.
     */
    private final CameraCaptureSession.CaptureCallback resultListener = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            lastResult = result;
            if (focusPending) {
                Integer state = result.get(CaptureResult.CONTROL_AF_STATE);
                // Both FOCUSED_LOCKED and NOT_FOCUSED_LOCKED end the wait, and only the first
                // counts as success.
                if (state != null && (state == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || state == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                    focusPending = false;
                    boolean focused = state == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
                    mainHandler.post(() -> scheduleFocusReset(focused));
                }
            }
        }
    };

    private void updateRequest() {
        // Before the session is configured this does nothing: the change stays in the builder and
        // onConfigured applies it.
        if (session == null) {
            return;
        }
        try {
            // Replaces the repeating request, so each call resends the whole builder state.
            session.setRepeatingRequest(request.build(), resultListener, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Logger2.logException(e);
        }
    }

    private void onImage(ImageReader imageReader) {
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // Converted before close because the plane buffers are invalid once the image is closed;
        // closing also frees the buffer so the reader can deliver the next frame.
        byte[] nv21 = toNv21(image);
        image.close();
        lastFrame = nv21;
        // The same array is kept as lastFrame and posted to the main thread; nothing writes to it
        // after this point.
        mainHandler.post(() -> onPreviewFrame(nv21));
    }

    /**
     * YUV_420_888 planes packed as NV21: the luma rows, then V and U interleaved.
     */
    private static byte[] toNv21(Image image) {
        // For 640 x 480 the output is 460800 bytes: 307200 bytes of luma, then 153600 bytes of
        // chroma, which is 320 x 240 V/U pairs.
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] out = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int rowStride = planes[0].getRowStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            // Each row is copied from row * rowStride, so padding past width is skipped: with
            // rowStride 704 and width 640, row 2 starts at 1408 and the last 64 bytes of each row
            // are left out.
            y.position(row * rowStride);
            y.get(out, pos, width);
            pos += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        // The U plane's strides index both chroma planes, so U and V are read at the same offsets;
        // a pixel stride of 2 reads every other byte, and a stride of 1 reads every byte.
        int chromaRowStride = planes[1].getRowStride();
        int chromaPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * chromaRowStride + col * chromaPixelStride;
                // NV21 order puts V before U in each pair.
                out[pos++] = v.get(index);
                out[pos++] = u.get(index);
            }
        }
        return out;
    }

    @Override
    protected void releaseCamera() {
        synchronized (cameraLock) {
            // Closes the session, device, preview surface, reader and thread in that order,
            // nulling each, so a later startPreview opens everything afresh and a repeated call
            // does nothing.
            if (session != null) {
                session.close();
                session = null;
            }
            if (device != null) {
                device.close();
                device = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (thread != null) {
                // quitSafely lets messages that are already due run before the looper stops.
                thread.quitSafely();
                thread = null;
            }
            isCameraReady = false;
        }
    }

    @Override
    public boolean isZoomSupported() {
        return zoomEnabled;
    }

    @Override
    public boolean isFlashSupported() {
        // False until startPreview has read the characteristics.
        Boolean flash = characteristics == null ? null : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return flash != null && flash;
    }

    @Override
    public boolean isFocusSupported() {
        int[] modes = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        // Focus counts as supported only if AUTO mode is offered, since setFocusAreas switches to
        // AUTO for its trigger.
        return modes != null && Arrays.stream(modes).anyMatch(mode -> mode == CaptureRequest.CONTROL_AF_MODE_AUTO);
    }

    /**
     * The still picture is the last preview frame.
     */
    @Override
    protected void startCapture(ShutterCallback callback) {
        // The shutter callback fires at once because no separate still capture is made.
        if (callback != null) {
            callback.onShutter();
        }
        byte[] frame = lastFrame;
        // Null when no frame has arrived yet; otherwise the NV21 bytes are decoded with the frame
        // size, height passed before width.
        onPictureTaken(frame == null ? null : DeviceInfo2.decodeBitmap(frame, frameSize.getHeight(), frameSize.getWidth()));
    }

    @Override
    public void setZoom(int zoomIndex) {
        if (request == null || !zoomEnabled) {
            return;
        }
        // Clamped into 0..maxZoomLevel; getZoomValue then supplies the ratio used below.
        selectedZoomIndex = Math.max(0, Math.min(zoomIndex, maxZoomLevel));
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        float ratio = getZoomValue();
        // Centre crop of the active array: 4000 x 3000 at ratio 2.0 gives 2000 x 1500 starting at
        // 1000, 750, i.e. Rect(1000, 750, 3000, 2250).
        int cropWidth = (int) (active.width() / ratio);
        int cropHeight = (int) (active.height() / ratio);
        int left = (active.width() - cropWidth) / 2;
        int top = (active.height() - cropHeight) / 2;
        request.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        updateRequest();
    }

    @Override
    public void setTorch(boolean isOn, boolean forBarcode) {
        // The builder exists only after onOpened, so calls made before then are ignored.
        if (request == null || !isFlashSupported()) {
            return;
        }
        request.set(CaptureRequest.FLASH_MODE, isOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        updateRequest();
    }

    @Override
    public boolean isTorchOn() {
        // Read back from the builder, not from camera results.
        Integer mode = request == null ? null : request.get(CaptureRequest.FLASH_MODE);
        return mode != null && mode == CaptureRequest.FLASH_MODE_TORCH;
    }

    /**
     * The areas are in preview pixels and are scaled to the sensor's active array.
     */
    @Override
    protected void setFocusAreas(List areas) {
        // Without a session or AUTO focus, the caller is told at once that focus failed.
        if (request == null || session == null || !isFocusSupported()) {
            notifyFocusResult(false);
            return;
        }
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // At least 1, so the scaling below never divides by zero before the preview is laid out.
        int previewWidth = Math.max(1, getPreviewWidth());
        int previewHeight = Math.max(1, getPreviewHeight());
        List<MeteringRectangle> regions = new ArrayList<>();
        for (Object item : areas) {
            FocusArea area = (FocusArea) item;
            // Each edge is scaled from preview pixels to the active array, multiplying before
            // dividing to keep integer precision: left 540 on a 1080-wide preview with a 4000-wide
            // array gives 2000. Every list item must be a FocusArea or the cast throws.
            Rect rect = new Rect(area.area.left * active.width() / previewWidth, area.area.top * active.height() / previewHeight,
                    area.area.right * active.width() / previewWidth, area.area.bottom * active.height() / previewHeight);
            regions.add(new MeteringRectangle(rect, area.weight));
        }
        request.set(CaptureRequest.CONTROL_AF_REGIONS, regions.toArray(new MeteringRectangle[0]));
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        // START goes out in a single capture, not the repeating request, so focus is triggered
        // once.
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        try {
            session.capture(request.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest r, TotalCaptureResult result) {
                    // Only from this point does the repeating listener watch for a locked AF
                    // state.
                    focusPending = true;
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            Logger2.logException(e);
            notifyFocusResult(false);
        }
        // Set back to IDLE before the repeating request is rebuilt, or every repeating frame would
        // carry the START trigger.
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        updateRequest();
    }

    @Override
    public void setAutoFocusLocked(boolean locked) {
        if (request != null) {
            // Sets the auto-exposure lock, which setRecording also drives.
            request.set(CaptureRequest.CONTROL_AE_LOCK, locked);
            updateRequest();
        }
    }

    @Override
    public void resetAutoFocus() {
        if (request == null) {
            return;
        }
        // CANCEL is sent in the repeating request, with AF back to continuous; IDLE is then stored
        // in the builder only and goes out with the next updateRequest.
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        updateRequest();
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        setPreviewPaused(false);
    }

    /**
     * While recording, the exposure is held so the frames of the session match.
     */
    @Override
    public void setRecording(boolean recording) {
        isExposureLocked = recording;
        setAutoFocusLocked(recording);
    }

    @Override
    public int getPreviewFormat() {
        // NV21 because toNv21 packs every frame in that layout.
        return ImageFormat.NV21;
    }

    @Override
    public int getVideoHeight() {
        return frameSize.getHeight();
    }

    @Override
    public int getVideoWidth() {
        return frameSize.getWidth();
    }

    @Override
    public int getSensorWidth() {
        // The sensor size is reported as the chosen frame size.
        return frameSize.getWidth();
    }

    @Override
    public int getSensorHeight() {
        return frameSize.getHeight();
    }

    private float exposureStep() {
        Rational step = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        // 0 without characteristics, which makes both exposure limits 0.
        return step == null ? 0 : step.floatValue();
    }

    @Override
    public Float getMinExposure() {
        Range<Integer> range = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // Compensation range times step, in EV: a range of -12..12 with a step of 1/6 gives -2.0
        // to 2.0.
        return range == null ? null : range.getLower() * exposureStep();
    }

    @Override
    public Float getMaxExposure() {
        Range<Integer> range = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        return range == null ? null : range.getUpper() * exposureStep();
    }

    @Override
    public Integer getExposureStep() {
        // The compensation index held in the builder, not a value in EV.
        return request == null ? null : request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
    }

    @Override
    public Integer getIso() {
        TotalCaptureResult result = lastResult;
        return result == null ? null : result.get(CaptureResult.SENSOR_SENSITIVITY);
    }

    @Override
    public Float getExposureTime() {
        TotalCaptureResult result = lastResult;
        Long nanoseconds = result == null ? null : result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        // Nanoseconds to seconds: 33,333,333 ns gives about 0.0333 s.
        return nanoseconds == null ? null : nanoseconds / 1_000_000_000f;
    }
}
