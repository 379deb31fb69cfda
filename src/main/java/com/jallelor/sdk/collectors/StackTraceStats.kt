package com.jallelor.sdk.collectors

import com.jallelor.sdk.fields.MetadataField
import com.jallelor.sdk.utils.StackTraces
import org.json.JSONArray
import org.json.JSONObject

class StackTraceStats internal constructor(
    datas: Set<CancelReason>,
) : MetadataField("stacktrace", datas) {
    override fun writeJson(payload: JSONObject) {
        fillStackTrace(payload)
    }

    /**
     * Populates the [payload] JSONObject with stack trace details captured by [StackTraces.captureStackTrace].
     *
     * This method retrieves stack trace elements, converts each element to its string representation,
     * and then adds this list of strings as a JSONArray to the payload. The key used in the payload
     * for the stack trace array is derived from [fieldName].
     *
     * If [StackTraces.captureStackTrace] returns null, this method will not modify the [payload].
     *
     * @param payload The JSONObject to be populated with stack trace data.
     */
    private fun fillStackTrace(payload: JSONObject) {
        // A null capture leaves the payload unchanged; an empty capture still writes an empty
        // array.
        StackTraces.captureStackTrace()?.let { elements ->
            val stackTrace = ArrayList<String>(elements.size).apply {
                // Each frame becomes its toString form, kept in capture order.
                elements.forEach { e ->
                    add(e.toString())
                }
            }
            // Replaces any earlier entry under this key.
            payload.put(fieldName(), JSONArray(stackTrace))
        }
    }
}
