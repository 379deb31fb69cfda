/*
 * Forwards event ids to whatever listener the owner's state provider currently holds.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.EventListener
import com.jallelor.sdk.components.EventSink

/**
 * EventSink implementation for emitting events
 */
class EventDispatcher internal constructor(private val owner: EventReporter) : EventSink {
    /**
     * With no current listener, the id is dropped.
     */
    override fun dispatchEvent(id: Int) {
        (owner.getTelemetry().getStateProvider().getEventHolder().current() as EventListener?)?.onEvent(id)
    }
}
