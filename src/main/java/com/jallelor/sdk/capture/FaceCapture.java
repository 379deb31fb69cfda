/*
 * Turns a camera frame plus an optional detected face into an AnalysisResult that pairs an
 * AnimationPhase with metrics from a FormulaEvaluator. For CAMERA1, analyzeFrame goes through
 * detect, which gates analysis on the flag set by setEnabled and calls the listener based on time
 * since the last toggle. Other camera types go straight to detectInternal. That method feeds the
 * processor a histogram of a grayscale face crop and the face sample, then reads back metrics and
 * phase checks. The other FaceAnalyzer methods forward to the same processor or return the last
 * crop.
 */
package com.jallelor.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.jallelor.sdk.cameray.Camera2;
import com.jallelor.sdk.cameray.CameraParams;
import com.jallelor.sdk.cameray.CameraSensor;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.ViewStates.AnalysisResult;
import com.jallelor.sdk.ViewStates.AnimationPhase;

public class FaceCapture implements FaceAnalyzer {
    private final Camera2 cameraType;
    private final AnalysisListener listener;
    @Nullable
    private Bitmap lastBitmap;
    private final FormulaEvaluator processor;
    /**
     * Only changed for CAMERA1; other camera types never set it, and they never read it either.
     */
    private boolean active = false;
    /**
     * Set when the processor's stable check fires during an active session, so the next inactive
     * frame calls onSuccess even without a face; cleared each time onSuccess fires.
     */
    private boolean hintShown = false;
    /**
     * Time of the last CAMERA1 setEnabled call, used as the origin of the elapsed time passed to
     * the processor's timing checks.
     */
    private long lastTime = 0;

    public FaceCapture(Context context, Camera2 cameraType, FormulaSettings viewStates, AnalysisListener listener, CameraSensor cameraSettings) {
        this.processor = new FormulaEvaluator(context, viewStates, cameraSettings);
        this.cameraType = cameraType;
        this.listener = listener;
    }

    @Override // com.jallelor.sdk.capture.FaceAnalyzer
    public final void setEnabled(boolean z) {
        // Calls for other camera types do nothing, not even the timestamp reset. The clock
        // restarts on both enable and disable, and enabling also makes the processor hold its
        // current values.
        if (isCamera1()) {
            this.active = z;
            this.lastTime = System.currentTimeMillis();
            if (z) {
                resetProcessor();
            }
        }
    }

    @Override // com.jallelor.sdk.capture.FaceAnalyzer
    public final void setMetricsSink(CameraParams cameraFrameInfo) {
        this.processor.applyParams(cameraFrameInfo);
    }

    @Override // com.jallelor.sdk.capture.FaceAnalyzer
    @Nullable
    public final AnalysisResult analyzeFrame(Bitmap bitmap, @Nullable FaceFeature feature) {
        if (isCamera1()) {
            return detect(bitmap, feature);
        }
        return detectInternal(bitmap, feature);
    }

    @Override // com.jallelor.sdk.capture.FaceAnalyzer
    public final void setProgress(float f) {
        this.processor.updateScale(f);
    }

    @Override // com.jallelor.sdk.capture.FaceAnalyzer
    public final String getMessage() {
        return this.processor.describeState();
    }

    @Override // com.jallelor.sdk.capture.FaceAnalyzer
    @Nullable
    public final Bitmap getPreviewBitmap() {
        return this.lastBitmap;
    }

    @Override // com.jallelor.sdk.capture.FaceAnalyzer
    public final double getQualityScore() {
        return this.processor.getGain();
    }

    @Nullable
    private AnalysisResult detect(Bitmap bitmap, @Nullable FaceFeature faceFeature) {
        // Computed before branching, so the active and inactive checks see the same elapsed value.
        long elapsed = System.currentTimeMillis() - this.lastTime;
        if (this.active) {
            AnalysisResult detectInternal = detectInternal(bitmap, faceFeature);
            // While active, a missing face calls onError on every frame, but with a face onError
            // fires only when the stable check on elapsed time returns true; the analysis result
            // is returned either way.
            if (faceFeature != null) {
                if (shouldRetry(elapsed)) {
                    this.hintShown = true;
                    this.listener.onError();
                }
            } else {
                this.listener.onError();
            }
            return detectInternal;
        }
        // While inactive no analysis runs and null is returned; onSuccess fires for a frame with a
        // face, after a shown hint, or once the extended time check passes.
        if (faceFeature != null || this.hintShown || checkTimeout(elapsed)) {
            this.hintShown = false;
            this.listener.onSuccess();
        }
        return null;
    }

    private AnalysisResult detectInternal(Bitmap bitmap, @Nullable FaceFeature faceFeature) {
        // With no face the processor gets a null sample and curve and the preview is cleared, so
        // getPreviewBitmap returns null until a face returns.
        if (faceFeature == null) {
            this.processor.pushSample(null);
            this.processor.setCurve(null);
            this.lastBitmap = null;
        } else {
            RectF bounds = faceFeature.getBounds();
            float right = bounds.right;
            float left = bounds.left;
            float bottom = bounds.bottom;
            float top = bounds.top;
            // Inset the face box: the horizontal margin shifts both the left and top edges,
            // the vertical margin only shrinks the height.
            int marginX = (int) ((right - left) * 0.6 / 2.0);
            int marginY = (int) ((bottom - top) * 0.4 / 2.0);
            Bitmap cropGrayscale = this.lastBitmap = BitmapUtils.cropGrayscale(bitmap,
                    (int) left + marginX,
                    (int) top + marginX,
                    (int) (right - left) - marginX * 2,
                    (int) (bottom - top) - marginY * 2);
            BlueHistogram blueHistogram = new BlueHistogram(cropGrayscale);
            this.processor.pushSample(faceFeature.getSample());
            this.processor.setCurve(blueHistogram);
        }
        // Metrics are computed after this frame's sample and curve are pushed; setResult then
        // marks them valid for every camera type except CAMERA1.
        FrameMetrics refreshSnapshot = this.processor.computeMetrics(isCamera1());
        setResult(refreshSnapshot);
        AnimationPhase animationPhase = AnimationPhase.READY;
        // Only the first true check sets the phase: TOO_BRIGHT over TOO_FAR over TOO_CLOSE, and
        // READY stays when none holds.
        if (faceFeature != null) {
            if (this.processor.isInverted()) {
                animationPhase = AnimationPhase.TOO_BRIGHT;
            } else if (this.processor.isBlocked()) {
                animationPhase = AnimationPhase.TOO_FAR;
            } else if (this.processor.isLinear()) {
                animationPhase = AnimationPhase.TOO_CLOSE;
            }
        } else {
            animationPhase = AnimationPhase.NO_FACE;
        }
        return new AnalysisResult(animationPhase, refreshSnapshot);
    }

    private synchronized void setResult(FrameMetrics frameMetrics) {
        frameMetrics.flagValid = this.cameraType != Camera2.CAMERA1;
    }

    private boolean shouldRetry(long j) {
        return this.processor.updateStable(j);
    }

    private boolean checkTimeout(long j) {
        return this.processor.updateExtended(j);
    }

    private void resetProcessor() {
        this.processor.holdCurrentValues();
    }

    private boolean isCamera1() {
        return this.cameraType == Camera2.CAMERA1;
    }
}
