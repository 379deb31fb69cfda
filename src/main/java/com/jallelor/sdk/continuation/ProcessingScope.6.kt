package com.jallelor.sdk.continuation

import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.core.exception.ServerException
import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.CoroutineUtils

internal class ProcessingScope(private val stateHolder: StateFlows) : BaseCoroutineScope(),
    Cancellable {

    /**
     * Handles reporting and aborting of the sequence.
     */
    private suspend fun reportError(exception: JalleLorException) {
        CoroutineUtils.trace(this)
        when (exception) {
            // Server errors are not aborted from here.
            is ServerException -> return
            else -> {
                // Every non-server error runs this with CancelReason.Error before the abort packet
                // is emitted.
                fetchAndEmit(cancelReason = CancelReason.Error)

                // The exception travels inside the abort packet, so collectors of packetFlow
                // receive its details.
                stateHolder.packetFlow().emit(Packet.SendClaimAbort(exception))
            }
        }
    }

}
