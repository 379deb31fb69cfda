package com.jallelor.sdk.frame.event

import com.jallelor.sdk.ViewStates.AnimationPhase
import com.jallelor.sdk.cameray.CameraSession

/** The LA scan's end: its last frame, whether it completed, and the phase it ended in. */
class SessionSummary(val session: CameraSession, val completed: Boolean, val result: AnimationPhase)
