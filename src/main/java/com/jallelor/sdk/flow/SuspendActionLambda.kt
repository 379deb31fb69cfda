package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.new_.SessionSettings

/**
 * The suspend operator lets instances be called like functions, yet calls never suspend.
 */
private class SuspendActionLambda {

    // Receives the camera and session settings pair but does nothing with them.
    suspend operator fun invoke(camera: Camera2, sessionSettings: SessionSettings) {
    }
}
