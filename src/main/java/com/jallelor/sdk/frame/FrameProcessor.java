/*
 * Declares one synchronous step that takes a camera session, a bitmap, an optional face feature, a
 * rectangle and the current animation phase, with size, rotation, mirroring and frame index, and
 * returns a non-null phase.
 */
package com.jallelor.sdk.frame;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallelor.sdk.ViewStates.AnimationPhase;
import com.jallelor.sdk.cameray.CameraSession;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.utils.StoppableCoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FrameProcessor extends StoppableCoroutineScope {
    @NotNull
    AnimationPhase processFrame(@NotNull CameraSession cameraSession, @NotNull Bitmap bitmap, @Nullable FaceFeature faceFeature, @NotNull RectF rectF, @NotNull AnimationPhase animationPhase, int width, int height, int rotation, boolean mirrored, int frameIndex);
}
