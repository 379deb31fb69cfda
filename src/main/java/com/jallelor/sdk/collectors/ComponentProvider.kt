package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.LazyState
import com.jallelor.sdk.booleanstate.ValueStore
import com.jallelor.sdk.state.FlowHolder

class ComponentProvider internal constructor() : FlowHolder {
    /**
     * Two distinct store instances; each accessor returns its own one, the same object on every
     * call.
     */
    private val primaryStore = ValueStore()
    private val secondaryStore = ValueStore()
    private val lazyState = LazyState()

    override fun secondary(): ValueStore = secondaryStore

    override fun primary(): ValueStore = primaryStore

    override fun state(): LazyState = lazyState
}
