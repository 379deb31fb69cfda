package com.jallelor.sdk.fields

import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.metrics.Metric
import org.json.JSONObject

/** One telemetry field, written under its name for the events in [events]. */
abstract class MetadataField(private val name: String, private val events: Set<CancelReason>) : Metric {

    abstract fun writeJson(json: JSONObject)

    fun fieldName(): String = name

    override fun isIncludedFor(event: CancelReason): Boolean = event in events

    override fun writeTo(json: JSONObject) = writeJson(json)
}
