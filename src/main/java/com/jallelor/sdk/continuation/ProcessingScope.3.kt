package com.jallelor.sdk.continuation

import com.jallelor.sdk.callback.ScopeCallback
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.Packet
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.collectors.FrameListener
import com.jallelor.sdk.utils.BaseCoroutineScope
import org.json.JSONObject

/**
 * Scope that converts cancel reasons into telemetry packets and emits them on the packet flow held
 * by stateHolder.
 */
internal class ProcessingScope(
    private val stateHolder: StateFlows,
    private val jsonResponse: FrameListener<JSONObject>,
) : BaseCoroutineScope(), Cancellable {
    /**
     * Assigned only through setListener; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activeState: ScopeCallback

    // Turns the reason into a JSON payload and, when there is one, emits it as a telemetry packet.
    private suspend fun fetchAndEmit(reason: CancelReason) {
        val response = jsonResponse.onFrame(reason)
        if (response != null) {
            stateHolder.packetFlow().emit(value = Packet.SendTelemetry(response))
        }
    }

    private fun dispatchRequest(request: ContinuationRequest) = dispatchState(request)

    private fun setListener(listener: ScopeCallback) {
        activeState = listener
    }
}
