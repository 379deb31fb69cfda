/*
 * Exposes one ValueHolder of HoldCheckpointData as ErrorState's error holder, and getErrorHolder
 * returns that same instance on every call.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.HoldCheckpointData
import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.state.ErrorState

class SizeHolderState internal constructor() : ErrorState {
    override fun getErrorHolder(): ValueHolder<HoldCheckpointData> {
        return sizeHolder
    }

    private val sizeHolder = ValueHolder<HoldCheckpointData>()
}
