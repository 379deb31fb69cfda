package com.jallelor.sdk.json

import kotlin.Unit
import kotlin.jvm.functions.Function1

/** Bound reference to the `onTimeout` function of a [SocketClient]. */
internal class TimeoutCallback(private val receiver: Any) : Function1<String?, Unit> {

    override fun invoke(p1: String?) {
        handleTimeout(p1)
    }

    fun handleTimeout(message: String?) {
        // receiver must be a SocketClient, otherwise this throws ClassCastException.
        SocketClient.notifyTimeout(receiver as SocketClient, message)
    }
}
