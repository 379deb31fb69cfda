package com.jallelor.sdk.capture;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.jallelor.sdk.analysis.AnalysisResult;
import com.jallelor.sdk.cameray.CameraFrameInfo;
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

    void setMetricsSink(CameraFrameInfo sink);

    interface AnalysisListener {
        void onSuccess();
        void onError();
    }
}
