package com.jallelor.sdk.frame;

import android.graphics.Bitmap;
import android.util.Size;

import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.flow.CaptureSession;
import com.jallelor.sdk.new_.SessionSettings;

import kotlinx.coroutines.flow.d0_2;
import kotlinx.coroutines.flow.p_2;
import kotlinx.coroutines.flow.q_2;
import kotlinx.coroutines.flow.u_2;

import org.jetbrains.annotations.NotNull;

/**
 * All getters are non-null. Only the d0_2 getters declare an element type; for the others this
 * interface does not say what is collected.
 */
public interface SessionFlows {
    @NotNull
    d0_2<Bitmap> getBitmaps();

    @NotNull
    u_2 getBytesParser();

    @NotNull
    d0_2<CameraFrame> getCameraFrames();

    /**
     * A plain value, not a flow, unlike the other getters.
     */
    @NotNull
    CaptureSession.CameraConfig getCameraConfig();

    @NotNull
    d0_2<CaptureOutcome.CaptureError> getCaptureErrors();

    @NotNull
    p_2 getLoadFlow();

    @NotNull
    d0_2<String> getMaskSelector();

    @NotNull
    q_2 getMessages();

    @NotNull
    q_2 getPreviewSelector();

    @NotNull
    p_2 getProgressFlow();

    @NotNull
    d0_2<Size> getSizes();

    @NotNull
    d0_2<SessionSettings> getSettings();

    @NotNull
    d0_2<GpaView.GpaViewState> getGpaViewStates();

    @NotNull
    q_2 getSelectorFlow();

    @NotNull
    u_2 getSettingsParser();

    @NotNull
    u_2 getStringParser();

    @NotNull
    p_2 getStateFlow();

    @NotNull
    p_2 getTrackFlow();

    @NotNull
    q_2 getVolumeSelector();

    @NotNull
    u_2 getTextParser();

    @NotNull
    u_2 getTokenParser();

    @NotNull
    u_2 getFaceParser();
}
