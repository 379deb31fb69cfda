/*
 * Runs the scan camera on the platform Camera API. startPreview opens the camera, sets an NV21
 * preview size chosen by chooseVideoSize, reads zoom and focus limits into the inherited fields
 * and registers itself for preview frames. The preview is attached once the camera is open and the
 * SurfaceView's surface exists, whichever happens second, and cameraLock guards the device across
 * startPreview, releaseCamera and surfaceCreated. Every setting change reads parameters from the
 * device, edits them and writes them back, and pictures come from takePicture as JPEG.
 */
package camera;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ralnevio.documentreader.api.LayoutIds2;
import com.ralnevio.documentreader.api.ViewIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.camera.VideoCameraFragment;
import util.Logger2;

/**
 * The scan screen's camera through the platform Camera API: NV21 preview frames, zoom steps,
 * torch, tap-to-focus and still pictures.
 */
@SuppressWarnings("deprecation")
public class VideoCameraFragmentDefault extends VideoCameraFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Null whenever no camera is open; the setters and getters check it through parameters().
     */
    private Camera device;
    private SurfaceHolder holder;
    /**
     * Tells startPreview whether the surface exists, so it knows whether to attach now or leave
     * that to surfaceCreated.
     */
    private boolean surfaceReady;
    private int frameWidth;
    private int frameHeight;

    @Override
    public int getLayoutId() {
        return LayoutIds2.cameraLegacy;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(ViewIds.cameraView);
        holder = ((SurfaceView) previewView).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void startPreview() {
        synchronized (cameraLock) {
            if (device != null) {
                return;
            }
            // A negative index falls back to camera 0.
            int index = cameraIndex < 0 ? 0 : cameraIndex;
            try {
                // Camera.open throws if the camera cannot be opened; the error is logged and the
                // method returns with no camera.
                device = Camera.open(index);
            } catch (RuntimeException e) {
                Logger2.logException(e);
            }
            if (device == null) {
                return;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            cameraOrientation = info.orientation;
            Camera.Parameters params = device.getParameters();
            List<Size> sizes = new ArrayList<>();
            // Preview sizes are converted to Size so the shared chooseVideoSize can pick one, as
            // it does in the camera2 fragment.
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                sizes.add(new Size(size.width, size.height));
            }
            Size size = chooseVideoSize(sizes.toArray(new Size[0]));
            frameWidth = size.getWidth();
            frameHeight = size.getHeight();
            params.setPreviewSize(frameWidth, frameHeight);
            // NV21 matches what getPreviewFormat reports.
            params.setPreviewFormat(ImageFormat.NV21);
            zoomEnabled = params.isZoomSupported();
            if (zoomEnabled) {
                // getZoomRatios gives one percent value per zoom index, from 0 to getMaxZoom.
                maxZoomLevel = params.getMaxZoom();
                zoomRatios = params.getZoomRatios();
            }
            isFocusAreaSupported = params.getMaxNumFocusAreas() > 0;
            // Continuous-picture focus is set only if listed; otherwise the device's default mode
            // stays.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            device.setParameters(params);
            device.setDisplayOrientation(cameraOrientation);
            device.setPreviewCallback(this);
            // Attaches now only if the surface already exists; if not, surfaceCreated attaches it
            // later.
            if (surfaceReady) {
                attachSurface();
            }
            isRunning = true;
            isCameraReady = true;
            // The view is fitted to the frame size only once layout has given it a width.
            if (previewView != null && previewView.getWidth() > 0) {
                fitPreviewView(previewView, previewView.getHeight(), previewView.getWidth(), frameWidth, frameHeight);
            }
        }
        // Reached only after a camera opened, since the early returns above leave the method; it
        // runs outside the lock, on the caller's thread.
        if (shutterListener != null) {
            shutterListener.onCameraSwitched(true);
        }
    }

    private void attachSurface() {
        try {
            // The display must be set before startPreview; either failure is logged and the
            // preview stays off.
            device.setPreviewDisplay(holder);
            device.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger2.logException(e);
        }
    }

    @Override
    protected void releaseCamera() {
        synchronized (cameraLock) {
            if (device == null) {
                return;
            }
            // The callback is cleared first, so no frame is delivered to a released camera.
            device.setPreviewCallback(null);
            device.stopPreview();
            device.release();
            device = null;
            isCameraReady = false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Forwards each NV21 frame unchanged to the inherited one-argument handler.
        onPreviewFrame(data);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The flag is set before taking the lock, so a startPreview that gets the lock after this
        // point attaches on its own.
        surfaceReady = true;
        synchronized (cameraLock) {
            if (device != null) {
                attachSurface();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is not stopped here; only the flag is cleared.
        surfaceReady = false;
    }

    private Camera.Parameters parameters() {
        // A fresh copy each call: edits take effect only after setParameters, and null with no
        // camera makes callers return false, null or nothing.
        return device == null ? null : device.getParameters();
    }

    @Override
    public boolean isZoomSupported() {
        return zoomEnabled;
    }

    @Override
    public boolean isFlashSupported() {
        Camera.Parameters params = parameters();
        // Flash counts as supported only if the torch mode is listed.
        return params != null && params.getSupportedFlashModes() != null
                && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public boolean isFocusSupported() {
        Camera.Parameters params = parameters();
        return params != null && params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    @Override
    protected void startCapture(ShutterCallback callback) {
        if (device == null) {
            onPictureTaken(null);
            return;
        }
        // The shutter callback is wrapped only when one is given; the JPEG callback decodes the
        // picture and restarts the preview, which the camera stops for takePicture.
        device.takePicture(callback == null ? null : callback::onShutter, null, (data, camera) -> {
            onPictureTaken(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
            camera.startPreview();
        });
    }

    @Override
    public void setZoom(int zoomIndex) {
        Camera.Parameters params = parameters();
        if (params == null || !zoomEnabled) {
            return;
        }
        // Clamped into 0..maxZoomLevel: 50 with a maximum of 30 gives 30, and -3 gives 0.
        selectedZoomIndex = Math.max(0, Math.min(zoomIndex, maxZoomLevel));
        params.setZoom(selectedZoomIndex);
        device.setParameters(params);
    }

    @Override
    public void setTorch(boolean isOn, boolean forBarcode) {
        Camera.Parameters params = parameters();
        if (params == null || !isFlashSupported()) {
            return;
        }
        params.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        device.setParameters(params);
    }

    @Override
    public boolean isTorchOn() {
        Camera.Parameters params = parameters();
        return params != null && Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
    }

    @Override
    protected void setFocusAreas(List areas) {
        Camera.Parameters params = parameters();
        if (params == null) {
            notifyFocusResult(false);
            return;
        }
        List<Camera.Area> cameraAreas = new ArrayList<>();
        for (Object item : areas) {
            FocusArea area = (FocusArea) item;
            // Rects are handed to Camera.Area as given, not scaled as in the camera2 fragment;
            // every item must be a FocusArea or the cast throws.
            cameraAreas.add(new Camera.Area(area.area, area.weight));
        }
        // Areas are applied only when the camera accepts any; otherwise they are dropped.
        if (isFocusAreaSupported) {
            params.setFocusAreas(cameraAreas);
        }
        if (isFocusSupported()) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            device.setParameters(params);
            // autoFocus reports once, and its success flag decides scheduleFocusReset.
            device.autoFocus((success, camera) -> scheduleFocusReset(success));
        } else {
            device.setParameters(params);
            // Without AUTO mode the parameters are still written, but the caller is told at once
            // that focus failed.
            notifyFocusResult(false);
        }
    }

    @Override
    public void setAutoFocusLocked(boolean locked) {
        Camera.Parameters params = parameters();
        // Only cameras that support auto-exposure lock are changed; on others the call does
        // nothing.
        if (params != null && params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(locked);
            device.setParameters(params);
        }
    }

    @Override
    public void resetAutoFocus() {
        Camera.Parameters params = parameters();
        if (params == null) {
            return;
        }
        // Cancels any running focus, then returns to continuous-picture mode if it is listed.
        device.cancelAutoFocus();
        if (params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            device.setParameters(params);
        }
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
        return ImageFormat.NV21;
    }

    @Override
    public int getVideoHeight() {
        return frameHeight;
    }

    @Override
    public int getVideoWidth() {
        return frameWidth;
    }

    @Override
    public int getSensorWidth() {
        return frameWidth;
    }

    @Override
    public int getSensorHeight() {
        return frameHeight;
    }

    @Override
    public Float getMinExposure() {
        Camera.Parameters params = parameters();
        // Compensation index times step: a minimum of -12 with a step of about 0.1667 gives about
        // -2.0 EV.
        return params == null ? null : params.getMinExposureCompensation() * params.getExposureCompensationStep();
    }

    @Override
    public Float getMaxExposure() {
        Camera.Parameters params = parameters();
        return params == null ? null : params.getMaxExposureCompensation() * params.getExposureCompensationStep();
    }

    @Override
    public Integer getExposureStep() {
        Camera.Parameters params = parameters();
        // The current compensation index, not a value in EV.
        return params == null ? null : params.getExposureCompensation();
    }

    @Override
    public Integer getIso() {
        // This fragment reads no ISO or exposure time, so both getters always return null.
        return null;
    }

    @Override
    public Float getExposureTime() {
        return null;
    }
}
