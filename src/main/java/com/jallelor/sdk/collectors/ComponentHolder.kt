package com.jallelor.sdk.collectors

import com.jallelor.sdk.state.ConfigStorage
import com.jallelor.sdk.state.FrameProvider
import com.jallelor.sdk.state.ProgressMonitor
import com.jallelor.sdk.state.ResultProvider
import com.jallelor.sdk.state.SessionStore
import com.jallelor.sdk.state.StateRegistry
import com.jallelor.sdk.state.TimerStorage
import com.jallelor.sdk.state.TokenProvider

/**
 * Each getter returns the one instance made with this holder, so all callers of a getter share
 * that component's state for the holder's lifetime.
 */
internal class ComponentHolder : StateRegistry {

    private val stateMachine: StateMachine = StateMachine()
    private val tokenProvider: SessionStateHolder = SessionStateHolder()
    private val frameSource: ComponentProvider = ComponentProvider()
    private val sessionStore: FlowAndCounterProvider = FlowAndCounterProvider()
    private val configStore: CameraStateHolder = CameraStateHolder()
    private val timerSource: TimerSource = TimerSource()
    private val resultSink: ResultSink = ResultSink()

    override fun getTokenProvider(): TokenProvider {
        return tokenProvider
    }

    override fun getSessionStore(): SessionStore {
        return sessionStore
    }

    /**
     * Progress is read straight from the state machine, not from a separate component.
     */
    override fun getProgressMonitor(): ProgressMonitor {
        return stateMachine
    }

    override fun getConfigStorage(): ConfigStorage {
        return configStore
    }

    override fun getFrameProvider(): FrameProvider {
        return frameSource
    }

    override fun getResultProvider(): ResultProvider {
        return resultSink
    }

    override fun getTimerStorage(): TimerStorage {
        return timerSource
    }
}
