package com.jallelor.sdk.continuation

import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.Resettable
import com.jallelor.sdk.frame.SessionHandle
import com.jallelor.sdk.frame.TerminalMarkers
import com.jallelor.sdk.utils.BaseCoroutineScope
import kotlinx.coroutines.launch

class ProcessingScope(
    private val cameraSource: SessionHandle,
    private val frameSource: Resettable
) : BaseCoroutineScope(), Cancellable {

    // Emits the done marker on the state holder's signal flow.
    private fun awaitSignal() {
        // The emit runs in a launched coroutine, so this returns before the marker is sent.
        launch {
            val holder = getStateHolder(this@ProcessingScope).signalFlow()
            holder.emit(TerminalMarkers.Done)
        }
    }

    /**
     * The camera stops before the frame source; if the first stop throws, the second never runs.
     */
    private fun stopAll() {
        cameraSource.stop()
        frameSource.stop()
    }

    // Emits the failed marker on the state holder's signal flow.
    private fun collectSignals() {
        launch {
            val signalState = getStateHolder(this@ProcessingScope).signalFlow()
            signalState.emit(TerminalMarkers.Failed)
        }
    }
}
