/*
 * Adds the name of the held Camera2 value to a JSON object under fieldName(), reading the holder
 * when writeJson runs.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.booleanstate.ValueHolder
import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.fields.HeldValueField
import org.json.JSONObject

public class CameraSdkEncoder internal constructor(holder: ValueHolder<Camera2>, session: Set<CancelReason>) :

    HeldValueField<Camera2>(
        "camera_sdk", holder,
        session
    ) {
    override fun writeJson(json: JSONObject) {
        putCameraName(json)
    }

    private fun putCameraName(json: JSONObject) {
        val camera = valueHolder().value
        // A null holder value writes nothing, so the key is left out rather than set to null.
        if (camera != null)
            json.put(fieldName(), camera.name)
    }
}
