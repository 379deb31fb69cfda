package com.jallelor.sdk.continuation

import com.jallelor.sdk.Canceler
import com.jallelor.sdk.JalleLorState
import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.utils.BaseCoroutineScope

// This excerpt is part 3 of a larger class. The members listed below are
// declared in other parts and are used here or through accessors:
//   suspend fun fetchAndEmit(cancelReason: CancelReason)
//   suspend fun emitProcessing(processing: Action.DoubleValue)
//   suspend fun emitFrame(canceler: Canceler)
//   suspend fun onFrameEncoded(frame: EncodedFrame)
//   suspend fun reportError(e: JalleLorException)
//   abstract class Action, class Action.DoubleValue
class ProcessingScope(
    private val stateHolder: StateFlows,
) : BaseCoroutineScope(),
    Cancellable {
    // Handles the cancel reason first, then publishes the Canceled state.
    private suspend fun emitCanceledState(canceler: Canceler) {
        // The reason is always CancelReason.Canceled, whichever canceler is passed; the canceler
        // only reaches the emitted state.
        fetchAndEmit(CancelReason.Canceled)
        // Runs only after fetchAndEmit returns, so collectors never see Canceled before it
        // finishes; if it throws, Canceled is not emitted.
        stateHolder.state.emit(JalleLorState.Canceled(canceler))
    }
}
