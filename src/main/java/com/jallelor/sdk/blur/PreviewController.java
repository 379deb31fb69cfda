package com.jallelor.sdk.blur;

import android.graphics.Rect;
import android.util.Size;

import com.jallelor.sdk.flow.CaptureSession;
import com.jallelor.sdk.viewport.Viewport;

import org.jetbrains.annotations.NotNull;

/**
 * Every setter returns void, so a caller gets no report of whether a value took effect.
 */
public interface PreviewController {
    /**
     * Size, viewport and mirroring are all set together in this one call.
     */
    void configure(int width, int height, @NotNull Viewport viewport, boolean mirrored);

    void setAutoFocus(boolean enabled);

    void setBlurMode(@NotNull CaptureSession.BlurMode blurMode);

    void setBrightness(int brightness);

    /**
     * Both arrays must be non-null, but the signature does not check their lengths.
     */
    void setColorMatrix(@NotNull float[] matrix, @NotNull float[] bias);

    void setContrast(int contrast);

    void setCropArea(@NotNull Rect rect, @NotNull Size size);

    void setDelay(int delay);

    void setExposure(float exposure);

    void setFlashMode(int mode);

    void setFocusMode(int mode);

    void setFocusPoint(float x, float y);

    void setIso(int iso);

    void setMeteringMode(int mode);

    void setOrientation(int orientation);

    void setPreviewFormat(int format);

    void setRotation(int rotation);

    void setSaturation(float saturation);

    void setSharpness(int sharpness);

    void setShutterSpeed(int speed);

    void setTimeout(long timeout);

    void setTorch(int torch);

    void setWhiteBalance(int whiteBalance);

    void setZoom(float zoom);

    void startPreview();

    void stopPreview();
}
