package com.jallelor.sdk.continuation

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.jallelor.sdk.core.ReflectionCache
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.crypto.KeyType
import com.jallelor.sdk.collectors.FrameListener
import com.jallelor.sdk.listener.ContextListener
import com.jallelor.sdk.frame.Cancellable
import com.jallelor.sdk.frame.Resettable
import com.jallelor.sdk.frame.ResultListener
import com.jallelor.sdk.frame.SessionHandle
import com.jallelor.sdk.frame.SessionMarker
import com.jallelor.sdk.frame.SessionScope
import com.jallelor.sdk.frame.SessionState
import com.jallelor.sdk.frame.StateFlows
import com.jallelor.sdk.frame.TrackSource
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.createChildTrace
import com.tinder.StateMachine
import java.lang.reflect.Constructor
import kotlinx.coroutines.flow.d_2
import kotlinx.coroutines.g0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.z0_2
import org.json.JSONObject

internal class SessionController private constructor(
    private val appContext: Context,
    private val stateHolder: StateFlows,
    private val sessionId: String,
    private val cameraSource: SessionHandle,
    private val dataStore: SessionState,
    private val interruptHandler: SessionScope,
    private val frameSource: Resettable,
    private val recorder: SessionMarker,
    private val scheduler: Session,
    private val dataLoader: ResultListener,
    private val encoder: TrackSource,
    private val jsonResponse: FrameListener<JSONObject>,
    context: g0_2
) : Cancellable, BaseCoroutineScope(context) {

    private val cryptoKeys: KeyType = interruptHandler.cryptoHandle
    private val actionLog = TimingHolder()

    init {
        // Runs before the second init block, so the trace exists before any coroutine is launched.
        createChildTrace()
    }

    init {
        launch(z0_2.c()) {
            // Instantiates classes resolved at runtime, caching their constructors.
            pendingValue = try {
                val cache = ReflectionCache.cache
                // The resolved constructor is cached under a fixed key, so class resolution runs
                // only when that key is still empty; later instances reuse the cached entry.
                var constructor = cache[-374586234]
                if (constructor == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    constructor = (ReflectionCache.resolveClass(
                        (MotionEvent.axisFromString("") + 1).toChar(),
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 28,
                        ViewConfiguration.getWindowTouchSlop() shr 8
                    ) as Class<*>).getDeclaredConstructor(Context::class.java)
                    cache[-374586234] = constructor
                }
                (constructor as Constructor<*>).newInstance(appContext)
            } catch (e: Throwable) {
                // Rethrowing the cause surfaces the constructor's own exception rather than the
                // reflection wrapper; an exception with no cause is rethrown as is. A failure here
                // also ends this coroutine before latestValue is assigned.
                throw e.cause ?: e
            }
            // Runs only after pendingValue has been assigned, because both steps share one
            // coroutine.
            latestValue = try {
                val cache = ReflectionCache.cache
                var constructor = cache[1239146096]
                if (constructor == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    constructor = (ReflectionCache.resolveClass(
                        ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar(),
                        Gravity.getAbsoluteGravity(0, 0) + 30,
                        123 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>).getDeclaredConstructor(Context::class.java)
                    cache[1239146096] = constructor
                }
                (constructor as Constructor<*>).newInstance(appContext)
            } catch (e: Throwable) {
                // Same unwrapping as above, so the constructor's own exception is what propagates.
                throw e.cause ?: e
            }
        }
        launch {
            listener = ContextListener(appContext)
        }
        launch {
            stateHolder.events.collect { }
        }
        launch {
            stateHolder.requests.collect { }
        }
        launch {
            d_2.m(stateHolder.updates).collect { }
        }
        launch {
            stateHolder.results.collect { }
        }
        launch {
            stateHolder.signals.collect { }
        }
        launch {
            stateHolder.notifications.collect { }
        }
        launch {
            stateHolder.changes.collect { }
        }
    }

    /**
     * Declared after the init blocks, so it is assigned only after those coroutines have been
     * launched; code they run can start before this property exists.
     */
    private val stateMachine: StateMachine<State, Event, SideEffect> = StateMachine.create {
        // Each build of the machine creates its own dedicated thread for this context.
        val actionsContext = newSingleThreadContext("ActionsContext")
        // Every controller starts in Idle.
        initialState(State.Idle)
        state<State.Idle> { }
        state<State.Preparing> { }
        state<State.Ready> { }
        state<State.Running> { }
        state<State.Waiting> { }
        state<State.Stopping> { }
        state<State.Finished> { }
        onTransition { }
    }
}
