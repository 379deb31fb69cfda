package com.jallelor.sdk.frame.state.events

import com.jallelor.sdk.frame.status.CaptureEvent

/** The scan's controls on the capture screen are enabled or not. */
class Enabled(val enabled: Boolean) : CaptureEvent

/** The capture screen goes back to its start. */
object Reset : CaptureEvent
