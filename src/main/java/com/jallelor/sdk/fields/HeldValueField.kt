package com.jallelor.sdk.fields

import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.collectors.CancelReason

/** A field written from the value a holder keeps; by default for every event. */
abstract class HeldValueField<T>(
    name: String,
    private val holder: ValueHolder<T>,
    events: Set<CancelReason> = CancelReason.values().toSet(),
) : MetadataField(name, events) {

    fun valueHolder(): ValueHolder<T> = holder
}
