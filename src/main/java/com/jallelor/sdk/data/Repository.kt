package com.jallelor.sdk.data

import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.frame.FrameSink
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.new_.VerificationMode

/**
 * Makes the session's frame sink, the capture processor for the open camera and the server's
 * settings that [runSession] was last given: the GPA flash capture ([gpa]) when the session gives
 * genuine presence assurance, else the LA scan ([liveness]).
 */
class Repository(
    private val gpa: (CameraFrame, SessionSettings) -> FrameSink,
    private val liveness: (CameraFrame, SessionSettings) -> FrameSink,
) {
    private var camera: CameraFrame? = null
    private var settings: SessionSettings? = null

    fun runSession(camera: CameraFrame?, settings: SessionSettings?) {
        this.camera = camera
        this.settings = settings
    }

    fun createFrameSink(): FrameSink {
        val camera = checkNotNull(camera)
        val settings = checkNotNull(settings)
        return if (settings.clock == VerificationMode.GENUINE_PRESENCE_ASSURANCE) gpa(camera, settings) else liveness(camera, settings)
    }
}
