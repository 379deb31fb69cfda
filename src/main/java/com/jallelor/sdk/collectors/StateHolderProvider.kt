/*
 * Wraps one new event listener in a value holder and returns that same holder on every call, so
 * all callers share it.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.EventListener
import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.state.StateProvider

class StateHolderProvider internal constructor() : StateProvider {
    private val listenerHolder: ValueHolder<EventListener> = ValueHolder(EventListener())

    override fun getEventHolder(): ValueHolder<EventListener> {
        return listenerHolder
    }
}
