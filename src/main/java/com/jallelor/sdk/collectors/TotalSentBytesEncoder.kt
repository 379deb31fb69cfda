/*
 * Writes the byte count from the held EventListener's sentBytes() under fieldName(); its
 * constructor passes HeldValueField only a name and a holder.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.EventListener
import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.fields.HeldValueField
import org.json.JSONObject

public class TotalSentBytesEncoder internal constructor(holder: ValueHolder<EventListener>) :

    HeldValueField<EventListener>(
        "total_sent_bytes",
        holder
    ) {
    override fun writeJson(json: JSONObject) {
        putTotalSentBytes(json)
    }

    private fun putTotalSentBytes(json: JSONObject) {
        val eventListener = valueHolder().value
        // A null listener leaves the key out; otherwise the counter is read once for each write.
        eventListener?.let { eventSocket -> json.put(fieldName(), eventSocket.sentBytes().get()) }
    }
}
