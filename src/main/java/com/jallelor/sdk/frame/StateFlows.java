package com.jallelor.sdk.frame;

import kotlinx.coroutines.flow.p_2;
import kotlinx.coroutines.flow.q_2;

import org.jetbrains.annotations.NotNull;

/**
 * Every getter is non-null, so no flow needs a null check. The getters return two distinct flow
 * types, which cannot be swapped for each other.
 */
public interface StateFlows {
    @NotNull
    q_2 getAnimationFlow();

    @NotNull
    p_2 getAudioFlow();

    @NotNull
    p_2 getBlurFlow();

    @NotNull
    q_2 getBrightnessFlow();

    @NotNull
    p_2 getCameraFrameFlow();

    @NotNull
    p_2 getCancelFlow();

    @NotNull
    p_2 getDebugFlow();

    @NotNull
    q_2 getConnectionFlow();

    @NotNull
    q_2 getDistanceFlow();

    @NotNull
    q_2 getDownloadFlow();

    @NotNull
    q_2 getExposureFlow();

    @NotNull
    p_2 getErrorFlow();

    @NotNull
    p_2 getEventFlow();

    @NotNull
    q_2 getFaceFlow();

    @NotNull
    q_2 getFocusFlow();

    @NotNull
    p_2 getFrameFlow();

    @NotNull
    p_2 getHintFlow();

    @NotNull
    q_2 getLightFlow();

    @NotNull
    p_2 getLogFlow();

    @NotNull
    p_2 getMaskFlow();

    @NotNull
    p_2 getMessageFlow();

    @NotNull
    p_2 getMetricsFlow();

    @NotNull
    q_2 getOrientationFlow();

    @NotNull
    q_2 getPermissionFlow();

    @NotNull
    q_2 getPoseFlow();

    @NotNull
    p_2 getOverlayFlow();

    @NotNull
    p_2 getPreviewFlow();

    @NotNull
    q_2 getProgressFlow();

    @NotNull
    q_2 getQualityFlow();

    @NotNull
    p_2 getResultFlow();

    @NotNull
    p_2 getRetryFlow();

    @NotNull
    q_2 getTargetFlow();

    @NotNull
    p_2 getScoreFlow();

    @NotNull
    q_2 getSensorFlow();

    @NotNull
    p_2 getSessionFlow();

    @NotNull
    p_2 getSizeFlow();

    @NotNull
    p_2 getStageFlow();

    @NotNull
    q_2 getStatusFlow();

    @NotNull
    p_2 getTimerFlow();

    @NotNull
    p_2 getTokenFlow();

    @NotNull
    q_2 getTorchFlow();

    @NotNull
    q_2 getVolumeFlow();

    @NotNull
    q_2 getZoomFlow();

    /**
     * Has the same signature as reset() in Cancellable and Resettable, so in a class that
     * implements several of them one method covers them all.
     */
    void reset();
}
