package com.jallelor.sdk.components

import com.jallelor.sdk.booleanstate.HoldCheckpointData

/** Receives the hold phase's statistics once it ends. */
interface RequestSink {
    fun send(data: HoldCheckpointData)
}
