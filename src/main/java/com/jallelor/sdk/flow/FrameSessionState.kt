package com.jallelor.sdk.flow

import android.graphics.Bitmap
import android.util.Size
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.frame.SessionFlows
import com.jallelor.sdk.frame.capture.CaptureError
import com.jallelor.sdk.frame.GpaViewState
import com.jallelor.sdk.new_.SessionSettings
import kotlinx.coroutines.flow.d0_2
import kotlinx.coroutines.flow.p_2
import kotlinx.coroutines.flow.q_2
import kotlinx.coroutines.flow.u_2

/**
 * Every SessionFlows member comes from the constructor, so this class holds the caller's stream
 * objects instead of creating its own. cameraFrames, result, options, errors, tokens and bitmap
 * have nullable values, so readers must handle null.
 */
class FrameSessionState(
    override val session: CameraSession.Session,
    override val frames: p_2,
    override val cameraFrames: d0_2<CameraFrame?>,
    override val previewSize: d0_2<Size>,
    override val events: p_2,
    override val result: d0_2<SessionSettings?>,
    override val ticks: q_2,
    override val labels: q_2,
    override val delays: q_2,
    override val alerts: q_2,
    override val snapshots: u_2,
    override val options: d0_2<GpaViewState?>,
    override val errors: d0_2<CaptureError?>,
    override val progress: p_2,
    override val faces: u_2,
    override val scores: u_2,
    override val masks: u_2,
    override val hints: u_2,
    override val flags: u_2,
    override val states: p_2,
    override val tokens: d0_2<String?>,
    override val bitmap: d0_2<Bitmap?>,
) : SessionFlows
