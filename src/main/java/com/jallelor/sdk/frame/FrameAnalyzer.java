/*
 * Declares a synchronous frame check that takes a Bitmap and an optional FaceFeature and returns a
 * nullable result. Getters expose a nullable bitmap, message and quality, plus a primitive score.
 */
package com.jallelor.sdk.frame;

import android.graphics.Bitmap;

import com.jallelor.sdk.ViewStates.AnalysisResult;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.utils.StoppableCoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FrameAnalyzer extends StoppableCoroutineScope {
    @Nullable
    AnalysisResult analyzeFrame(@NotNull Bitmap bitmap, @Nullable FaceFeature faceFeature);

    @Nullable
    Bitmap getBitmap();

    @Nullable
    String getMessage();

    @Nullable
    Double getQuality();

    float getScore();
}
