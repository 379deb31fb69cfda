/*
 * Contract for analyzing a camera frame, optionally with a detected face, and exposing a preview
 * bitmap, a message, a quality score and a progress value; both the result and the preview may be
 * null.
 */
package com.jallelor.sdk.capture;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.jallelor.sdk.ViewStates.AnalysisResult;
import com.jallelor.sdk.cameray.CameraParams;
import com.jallelor.sdk.face.model.FaceFeature;

public interface FaceAnalyzer {
    void setEnabled(boolean value);

    @Nullable
    AnalysisResult analyzeFrame(Bitmap frame, @Nullable FaceFeature face);

    @Nullable
    Bitmap getPreviewBitmap();

    String getMessage();

    double getQualityScore();

    void setProgress(float value);

    void setMetricsSink(CameraParams sink);

    interface AnalysisListener {
        void onSuccess();
        void onError();
    }
}
