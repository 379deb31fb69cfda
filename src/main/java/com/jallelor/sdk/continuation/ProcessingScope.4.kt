package com.jallelor.sdk.continuation

import android.content.Context
import com.jallelor.sdk.JalleLorState
import com.jallelor.sdk.codec.CodecSelector
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.new_.ParamsProvider
import com.jallelor.sdk.utils.BaseCoroutineScope
import kotlinx.coroutines.launch

class ProcessingScope(
    private val appContext: Context,
    private val stateHolder: StateFlows
) : BaseCoroutineScope(), Cancellable {

    private fun dispatchState(event: Event) {
        // Only ActiveState events are handled; other events emit nothing.
        if (event is Event.ActiveState) {
            launch {
                // child job that runs alongside the emissions below
                launch { }
                // The target state is emitted before the codec action built from its cipher.
                stateHolder.stateFlow().emit(event.target)
                stateHolder.actionFlow().emit(CodecSelector(event.target.cipher))
            }
        }
    }

    private suspend fun emitProcessing(it: Action.DoubleValue) {
        // When no state has been emitted yet, params falls back to empty and Processing is still
        // sent.
        val params = stateHolder.stateFlow().value?.let { data ->
            ParamsProvider.buildParams(
                appContext,
                data.transport,
                it.progress,
                data.clock
            )
        }.orEmpty()
        stateHolder.eventFlow().emit(JalleLorState.Processing(it.progress, params))
    }

}
