package com.jallelor.sdk.events

import com.jallelor.sdk.collectors.CancelReason

/** Receives session events and the session result. */
interface EventCallback<T> {

    /** Event occurred. */
    fun onEvent(event: CancelReason)

    /** Result delivered. */
    fun onResult(result: CancelReason): T
}
