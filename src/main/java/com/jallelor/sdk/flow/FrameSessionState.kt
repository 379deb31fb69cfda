/*
 * Holds the camera session config and twenty-one caller-supplied flows, and exposes them through
 * SessionFlows. Each getter returns the stored object itself, with no wrapping, copying or
 * collecting. State is shared with the constructor's caller, and nothing here is started, so no
 * call order is needed.
 */
package com.jallelor.sdk.flow

import android.graphics.Bitmap
import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.frame.SessionFlows
import com.jallelor.sdk.frame.BlurModels
import com.jallelor.sdk.frame.CaptureModels
import com.jallelor.sdk.new_.SessionSettings
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Every SessionFlows member comes from the constructor, so this class holds the caller's stream
 * objects instead of creating its own. cameraFrames, settings, gpaViewStates, captureErrors, maskSelector and bitmaps
 * have nullable values, so readers must handle null.
 */
class FrameSessionState(
    private val cameraConfig: CameraSession,
    private val loadFlow: MutableSharedFlow<*>,
    private val cameraFrames: StateFlow<CameraFrame?>,
    private val sizes: StateFlow<Size>,
    private val trackFlow: MutableSharedFlow<*>,
    private val settings: StateFlow<SessionSettings?>,
    private val messages: MutableStateFlow<*>,
    private val previewSelector: MutableStateFlow<*>,
    private val selectorFlow: MutableStateFlow<*>,
    private val volumeSelector: MutableStateFlow<*>,
    private val bytesParser: SharedFlow<*>,
    private val gpaViewStates: StateFlow<CaptureModels.TargetState?>,
    private val captureErrors: StateFlow<BlurModels.CaptureError?>,
    private val progressFlow: MutableSharedFlow<*>,
    private val faceParser: SharedFlow<*>,
    private val settingsParser: SharedFlow<*>,
    private val stringParser: SharedFlow<*>,
    private val textParser: SharedFlow<*>,
    private val tokenParser: SharedFlow<*>,
    private val stateFlow: MutableSharedFlow<*>,
    private val maskSelector: StateFlow<String?>,
    private val bitmaps: StateFlow<Bitmap?>,
) : SessionFlows {
    /**
     * Return types are inferred from the stored properties, so code holding a FrameSessionState
     * sees exact types such as StateFlow<CameraFrame?>.
     */
    override fun getCameraConfig() = cameraConfig

    /**
     * Because of the star projection, emit and tryEmit accept Nothing here, so callers can collect
     * this flow but cannot emit into it without casting to its element type.
     */
    override fun getLoadFlow() = loadFlow

    /**
     * As a StateFlow, it gives its current value, possibly null, to each new collector.
     */
    override fun getCameraFrames() = cameraFrames

    override fun getSizes() = sizes

    override fun getTrackFlow() = trackFlow

    override fun getSettings() = settings

    /**
     * As with the other MutableStateFlow<*> getters, reading value gives Any?, and the type does
     * not allow assigning to it.
     */
    override fun getMessages() = messages

    override fun getPreviewSelector() = previewSelector

    override fun getSelectorFlow() = selectorFlow

    override fun getVolumeSelector() = volumeSelector

    override fun getBytesParser() = bytesParser

    override fun getGpaViewStates() = gpaViewStates

    override fun getCaptureErrors() = captureErrors

    override fun getProgressFlow() = progressFlow

    override fun getFaceParser() = faceParser

    override fun getSettingsParser() = settingsParser

    override fun getStringParser() = stringParser

    override fun getTextParser() = textParser

    override fun getTokenParser() = tokenParser

    override fun getStateFlow() = stateFlow

    override fun getMaskSelector() = maskSelector

    /**
     * The same Bitmap reference is seen by every holder of this flow, so recycling it on one side
     * affects all readers.
     */
    override fun getBitmaps() = bitmaps
}
