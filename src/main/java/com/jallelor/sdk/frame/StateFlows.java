package com.jallelor.sdk.frame;

import android.graphics.Bitmap;
import android.util.Size;

import com.jallelor.sdk.JalleLorState;
import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.capture.CameraEvent;
import com.jallelor.sdk.codec.CodecSelector;
import com.jallelor.sdk.new_.SessionSettings;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

/**
 * Every getter is non-null, so no flow needs a null check. The getters return two distinct flow
 * types, which cannot be swapped for each other.
 */
public interface StateFlows {
    @NotNull
    MutableStateFlow getAnimationFlow();

    @NotNull
    MutableSharedFlow getAudioFlow();

    @NotNull
    MutableSharedFlow getBlurFlow();

    @NotNull
    MutableStateFlow getBrightnessFlow();

    @NotNull
    MutableSharedFlow getCameraFrameFlow();

    @NotNull
    MutableSharedFlow getCancelFlow();

    @NotNull
    MutableSharedFlow getDebugFlow();

    @NotNull
    MutableStateFlow getConnectionFlow();

    @NotNull
    MutableStateFlow getDistanceFlow();

    @NotNull
    MutableStateFlow getDownloadFlow();

    @NotNull
    MutableStateFlow getExposureFlow();

    @NotNull
    MutableSharedFlow getErrorFlow();

    @NotNull
    MutableSharedFlow getEventFlow();

    @NotNull
    MutableStateFlow getFaceFlow();

    @NotNull
    MutableStateFlow getFocusFlow();

    @NotNull
    MutableSharedFlow getFrameFlow();

    @NotNull
    MutableSharedFlow getHintFlow();

    @NotNull
    MutableStateFlow getLightFlow();

    @NotNull
    MutableSharedFlow getLogFlow();

    @NotNull
    MutableSharedFlow getMaskFlow();

    @NotNull
    MutableSharedFlow getMessageFlow();

    @NotNull
    MutableSharedFlow getMetricsFlow();

    @NotNull
    MutableStateFlow getOrientationFlow();

    @NotNull
    MutableStateFlow getPermissionFlow();

    @NotNull
    MutableStateFlow getPoseFlow();

    @NotNull
    MutableSharedFlow getOverlayFlow();

    @NotNull
    MutableSharedFlow getPreviewFlow();

    @NotNull
    MutableStateFlow getProgressFlow();

    @NotNull
    MutableStateFlow getQualityFlow();

    @NotNull
    MutableSharedFlow getResultFlow();

    @NotNull
    MutableSharedFlow getRetryFlow();

    @NotNull
    MutableStateFlow getTargetFlow();

    @NotNull
    MutableSharedFlow getScoreFlow();

    @NotNull
    MutableStateFlow getSensorFlow();

    @NotNull
    MutableSharedFlow getSessionFlow();

    @NotNull
    MutableSharedFlow getSizeFlow();

    @NotNull
    MutableSharedFlow getStageFlow();

    @NotNull
    MutableStateFlow getStatusFlow();

    @NotNull
    MutableSharedFlow getTimerFlow();

    @NotNull
    MutableSharedFlow getTokenFlow();

    @NotNull
    MutableStateFlow getTorchFlow();

    @NotNull
    MutableStateFlow getVolumeFlow();

    @NotNull
    MutableStateFlow getZoomFlow();

    /** The encoder's outcomes. */
    @NotNull
    Flow<Outcome> getEvents();

    /** The preview size; null until the camera reports one. */
    @NotNull
    Flow<Size> getUpdates();

    /** The capture screen's status. */
    @NotNull
    Flow<Status> getSignals();

    /** The scanner's errors. */
    @NotNull
    Flow<ErrorWrapper> getNotifications();

    /** Each encoded frame. */
    @NotNull
    Flow<FrameEncoded> getChanges();

    /** The latest preview frame, kept for the result. */
    @NotNull
    StateFlow<Bitmap> getBitmapFlow();

    /** The streamer's outcomes. */
    @NotNull
    Flow<Outcome2> getRequests();

    /** The camera's events. */
    @NotNull
    Flow<CameraEvent> getResults();

    /** The session's settings from the server; null until client_start is answered. */
    @NotNull
    MutableStateFlow<SessionSettings> sessionSettings();

    /** The open camera; null until it opens. */
    @NotNull
    StateFlow<CameraFrame> cameraFrameFlow();

    /** The states the session reports to its listener. */
    @NotNull
    MutableSharedFlow<JalleLorState> stateFlow();

    /** What the session sends to the server. */
    @NotNull
    MutableSharedFlow<Packet> packetFlow();

    @NotNull
    MutableStateFlow<CodecSelector> codecSelectorFlow();

    /** The face crop of the frames being sent. */
    @NotNull
    StateFlow<CropRect> cropState();

    /** The capture's end, done or failed. */
    @NotNull
    MutableSharedFlow<TerminalMarkers> signalFlow();

    /**
     * Has the same signature as reset() in Cancellable and Resettable, so in a class that
     * implements several of them one method covers them all.
     */
    void reset();
}
