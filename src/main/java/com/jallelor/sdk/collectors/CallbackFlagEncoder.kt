/*
 * Writes one JSON entry under fieldName(), holding whatever SdkProvider.isCallback() returns at
 * the moment writeJson is called.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.SdkProvider
import com.jallelor.sdk.fields.MetadataField
import org.json.JSONObject

public class CallbackFlagEncoder internal constructor(session: Set<CancelReason>) : MetadataField("is_callback", session) {
    override fun writeJson(json: JSONObject) {
        putCallbackFlag(json)
    }

    private fun putCallbackFlag(json: JSONObject) {
        json.put(
            fieldName(),
            SdkProvider.isCallback()
        )
    }
}
