/*
 * Acts as the state registry by building seven holder objects once, at construction, and handing
 * each back through its matching getter. Every getter returns the same instance on each call, so
 * all callers of one getter share that holder's state.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.state.CaptureState
import com.jallelor.sdk.state.ConfigState
import com.jallelor.sdk.state.ErrorState
import com.jallelor.sdk.state.FlowHolder
import com.jallelor.sdk.state.PreviewState
import com.jallelor.sdk.state.ResultState
import com.jallelor.sdk.state.StateProvider
import com.jallelor.sdk.state.StateRegistry

internal class ComponentHolder : StateRegistry {

    /**
     * The field names do not tell which interface a holder serves; the getters below set the
     * mapping, for example tokenProvider backs getCaptureState.
     */
    private val stateMachine: PreviewStateProvider = PreviewStateProvider()
    private val tokenProvider: SessionStateHolder = SessionStateHolder()
    private val frameSource: ComponentProvider = ComponentProvider()
    private val sessionStore: FlowAndCounterProvider = FlowAndCounterProvider()
    private val configStore: CameraStateHolder = CameraStateHolder()
    private val timerSource: SizeHolderState = SizeHolderState()
    private val resultSink: StateHolderProvider = StateHolderProvider()

    override fun getCaptureState(): CaptureState {
        return tokenProvider
    }

    override fun getResultState(): ResultState {
        return sessionStore
    }

    override fun getPreviewState(): PreviewState {
        return stateMachine
    }

    override fun getConfigState(): ConfigState {
        return configStore
    }

    override fun getFlowHolder(): FlowHolder {
        return frameSource
    }

    override fun getStateProvider(): StateProvider {
        return resultSink
    }

    /**
     * The SizeHolderState in timerSource is what answers for ErrorState.
     */
    override fun getErrorState(): ErrorState {
        return timerSource
    }
}
