package com.jallelor.sdk.flow

import android.graphics.Bitmap
import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.frame.SessionFlows
import com.jallelor.sdk.frame.capture.CaptureError
import com.jallelor.sdk.frame.GpaViewState
import com.jallelor.sdk.new_.SessionSettings
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Every SessionFlows member comes from the constructor, so this class holds the caller's stream
 * objects instead of creating its own. cameraFrames, result, options, errors, tokens and bitmap
 * have nullable values, so readers must handle null.
 */
class FrameSessionState(
    override val session: CameraSession.Session,
    override val frames: MutableSharedFlow,
    override val cameraFrames: StateFlow<CameraFrame?>,
    override val previewSize: StateFlow<Size>,
    override val events: MutableSharedFlow,
    override val result: StateFlow<SessionSettings?>,
    override val ticks: MutableStateFlow,
    override val labels: MutableStateFlow,
    override val delays: MutableStateFlow,
    override val alerts: MutableStateFlow,
    override val snapshots: SharedFlow,
    override val options: StateFlow<GpaViewState?>,
    override val errors: StateFlow<CaptureError?>,
    override val progress: MutableSharedFlow,
    override val faces: SharedFlow,
    override val scores: SharedFlow,
    override val masks: SharedFlow,
    override val hints: SharedFlow,
    override val flags: SharedFlow,
    override val states: MutableSharedFlow,
    override val tokens: StateFlow<String?>,
    override val bitmap: StateFlow<Bitmap?>,
) : SessionFlows
