/*
 * Implements a one-argument function whose every call passes to handleEvent, which ignores its
 * holder argument.
 */
package com.jallelor.sdk.json

import com.jallelor.sdk.capture2.Holder.ObjectHolder
import kotlin.Unit
import kotlin.jvm.functions.Function1

internal object TimeoutHandler : Function1<ObjectHolder, Unit> {

    fun handleEvent(event: ObjectHolder) {
        SocketClient.getTag()
    }

    override fun invoke(p1: ObjectHolder) {
        handleEvent(p1)
    }
}
