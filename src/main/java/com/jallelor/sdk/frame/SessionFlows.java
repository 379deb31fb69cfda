/*
 * Exposes the flows of a capture session from one place. Read-only StateFlows carry typed values
 * such as bitmaps, camera frames, sizes and settings, and each always holds a current value for
 * new collectors. SharedFlows named as parsers are read-only. The mutable state and shared flows
 * can also be written by any caller that holds this interface.
 */
package com.jallelor.sdk.frame;

import android.graphics.Bitmap;
import android.util.Size;

import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.flow.CameraSession;
import com.jallelor.sdk.new_.SessionSettings;

import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;

import org.jetbrains.annotations.NotNull;

/**
 * All getters are non-null. Only the StateFlow getters declare an element type; for the others this
 * interface does not say what is collected.
 */
public interface SessionFlows {
    @NotNull
    StateFlow<Bitmap> getBitmaps();

    @NotNull
    SharedFlow getBytesParser();

    @NotNull
    StateFlow<CameraFrame> getCameraFrames();

    /**
     * This is the one getter here that returns a session object rather than a flow.
     */
    @NotNull
    CameraSession getCameraConfig();

    @NotNull
    StateFlow<BlurModels.CaptureError> getCaptureErrors();

    /**
     * This is a raw MutableSharedFlow, so collectors receive Object values, and any caller that
     * holds this interface may emit into it.
     */
    @NotNull
    MutableSharedFlow getLoadFlow();

    @NotNull
    StateFlow<String> getMaskSelector();

    @NotNull
    MutableStateFlow getMessages();

    @NotNull
    MutableStateFlow getPreviewSelector();

    @NotNull
    MutableSharedFlow getProgressFlow();

    @NotNull
    StateFlow<Size> getSizes();

    @NotNull
    StateFlow<SessionSettings> getSettings();

    @NotNull
    StateFlow<CaptureModels.TargetState> getGpaViewStates();

    @NotNull
    MutableStateFlow getSelectorFlow();

    @NotNull
    SharedFlow getSettingsParser();

    @NotNull
    SharedFlow getStringParser();

    @NotNull
    MutableSharedFlow getStateFlow();

    @NotNull
    MutableSharedFlow getTrackFlow();

    @NotNull
    MutableStateFlow getVolumeSelector();

    @NotNull
    SharedFlow getTextParser();

    @NotNull
    SharedFlow getTokenParser();

    @NotNull
    SharedFlow getFaceParser();
}
