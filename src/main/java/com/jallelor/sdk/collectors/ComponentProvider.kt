/*
 * Creates two separate value stores and one lazy state per instance, and each getter returns the
 * same object every call, so all callers share them.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.LazyState
import com.jallelor.sdk.booleanstate.ValueStore
import com.jallelor.sdk.state.FlowHolder

class ComponentProvider internal constructor() : FlowHolder {
    private val primaryStore = ValueStore()
    private val secondaryStore = ValueStore()
    private val lazyState = LazyState()

    /**
     * The pending store is the secondary store.
     */
    override fun getPendingStore(): ValueStore = secondaryStore

    override fun getSessionStore(): ValueStore = primaryStore

    override fun getLazyState(): LazyState = lazyState
}
