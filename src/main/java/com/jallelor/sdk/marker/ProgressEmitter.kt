/*
 * Emits Ready into the state flow returned by PreviewController's bus.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.Status

class ProgressEmitter(private val host: PreviewController) {
    suspend fun emitReady() {
        PreviewController.bus().stateFlow().emit(Status.Ready)
    }
}
