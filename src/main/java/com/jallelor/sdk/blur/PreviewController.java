/*
 * Declares the controls of a preview renderer in two groups. One group of setters takes plain
 * values such as sizes, a viewport, a blur mode, colors, a region and a timestamp. The other group
 * of methods takes an int program handle to load into. Separate calls start and stop the preview,
 * and the interface itself fixes no order of calls.
 */
package com.jallelor.sdk.blur;

import android.graphics.Rect;
import android.util.Size;

import com.jallelor.sdk.flow.CameraSession;
import com.jallelor.sdk.viewport.Viewport;

import org.jetbrains.annotations.NotNull;

public interface PreviewController {
    void configure(int width, int height, @NotNull Viewport viewport, boolean mirrored);

    void setBlurMode(@NotNull CameraSession.BlurMode blurMode);

    void setAlpha(float alpha);

    void setPoint(float x, float y);

    void setColors(@NotNull float[] crescentRgba, @NotNull float[] wellRgb);

    /**
     * Both arguments are non-null, and rect holds integer coordinates.
     */
    void applyRegion(@NotNull Rect rect, @NotNull Size outputSize);

    void setTimestamp(long time);

    void setInnerBlur(float factor);

    void setDamping(float damping);

    void setMaskColor(int color);

    void updateRunning(boolean animate);

    // Each of these loads its uniforms into the given program, which must be in use.
    void advance(int program);

    void setRadius(int program);

    void updateColors(int program);

    void setBlur(int program);

    void applyUniforms(int program);

    void stepAndLoad(int program);

    void setBlendAlpha(int program);

    void setLayout(int program);

    void applyCorners(int program);

    void applyMask(int program);

    void bindBlur(int program);

    void applyResolution(int program);

    void applyWindow(int program);

    void startPreview();

    void stopPreview();
}
