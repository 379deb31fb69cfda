/*
 * Assembles one JSON object per call from the context's package name, the device model and SDK
 * level, and the session's assurance and feature data, keeping no state between calls.
 */
package com.jallelor.sdk.json

import android.content.Context
import android.os.Build
import com.jallelor.sdk.core.Session
import org.json.JSONArray
import org.json.JSONObject

/** The client_start payload: the session name, the device, and what the session can assure. */
internal object ClientPayload {
    /**
     * A missing assurance info or signature goes in as JSONObject.NULL, so its key stays present
     * with a null value instead of being dropped as a plain null put would do.
     */
    fun build(context: Context, name: String, session: Session): JSONObject = JSONObject()
        .put("name", name)
        .put("app", context.packageName)
        .put("device", JSONObject().put("model", Build.MODEL).put("os_version", Build.VERSION.SDK_INT))
        .put("assurance_types", JSONArray(session.assuranceTypes.map { it.name }))
        .put("assurance_flags", JSONArray(session.assuranceFlags.toList()))
        .put("public_key", session.assuranceInfo ?: JSONObject.NULL)
        .put("signature", session.signedAssuranceInfo ?: JSONObject.NULL)
        .put("key_type", session.keyType)
        .put("features", JSONArray(session.featureNames.toList()))
}
