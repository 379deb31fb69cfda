/*
 * Routes each Holder to the handler mapped to its exact runtime class.
 */
package com.jallelor.sdk.messaging

import com.jallelor.sdk.capture2.Holder
import kotlin.reflect.KClass

class MessageDispatcher(
    val handlers: HashMap<KClass<*>, (Holder) -> Unit>
) {

    // Sentinel messages and message types without a registered handler are rejected.
    fun dispatch(holder: Holder) {
        when (holder) {
            is Holder.Sentinel -> throw Exception("Received unknown message")
            else -> {
                // Subclasses do not match a supertype's entry.
                if (handlers.containsKey(holder::class)) {
                    handlers[holder::class]?.invoke(holder)
                } else {
                    throw Exception("Received unknown message")
                }
            }
        }
    }
}
