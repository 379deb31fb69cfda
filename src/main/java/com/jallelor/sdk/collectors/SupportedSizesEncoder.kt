/*
 * Turns the held list of Android Size values into a JSON array of strings under fieldName(),
 * reading the holder only when writeJson runs.
 */
package com.jallelor.sdk.collectors

import android.util.Size
import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.fields.HeldValueField
import org.json.JSONArray
import org.json.JSONObject

public class SupportedSizesEncoder internal constructor(holder: ValueHolder<List<Size>>, setter: Set<CancelReason>) :

    HeldValueField<List<Size>>(
        "camera_supported_res",
        holder,
        setter
    ) {
    override fun writeJson(json: JSONObject) {
        putSupportedSizes(json)
    }

    private fun putSupportedSizes(json: JSONObject) {
        val sizes = valueHolder().value
        // With no list held, the key is left out; an empty list still writes an empty array.
        if (sizes != null) {
            // Each size is written as "<width>x<height>"
            val sizeStrings: List<String> = sizes.map { "${it.width}x${it.height}" }
            json.put(fieldName(), JSONArray(sizeStrings))
        }
    }
}
