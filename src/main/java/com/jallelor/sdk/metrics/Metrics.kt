/*
 * Builds the telemetry JSON from separate Metric entries, each writing its own keys into one
 * shared JSONObject; isIncludedFor lets an entry opt out for a given end event, and by default
 * every entry is included. Flow-based entries read the StateFlow's current samples only when
 * written, while DurationMetric fixes its value when onEvent first sees its event. Timestamp and
 * duration entries write nothing until their data exists.
 */
package com.jallelor.sdk.metrics

import android.content.Context
import android.os.Build
import com.jallelor.sdk.booleanstate.CounterValue
import com.jallelor.sdk.booleanstate.LazyState
import com.jallelor.sdk.booleanstate.ValueStore
import com.jallelor.sdk.collectors.CancelReason
import com.jallelor.sdk.utils.FlowPayload
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/** One entry of the telemetry JSON. */
interface Metric {
    fun isIncludedFor(event: CancelReason): Boolean = true

    fun writeTo(json: JSONObject)
}

/** An aggregate of the samples a flow has collected. */
class FlowMetric(
    private val name: String,
    private val flow: StateFlow<FlowPayload>,
    private val aggregation: Aggregation,
    private val unit: MeasureUnit,
) : Metric {
    enum class Aggregation { Average, Count }

    enum class MeasureUnit { FPS, MILLISECONDS }

    override fun writeTo(json: JSONObject) {
        val payload = flow.value
        json.put(
            name,
            when {
                // Count writes the sample count whatever the unit; otherwise FPS reads the samples
                // as timestamps, e.g. 0, 500 and 1000 ms give 2 intervals over 1000 ms, so 2.0,
                // and any other unit writes the average.
                aggregation == Aggregation.Count -> payload.values.size
                unit == MeasureUnit.FPS -> payload.frameRate()
                else -> payload.average()
            }
        )
    }
}

/** Whether something was set up: true once its counter is above 0. */
class FlagMetric(private val name: String, private val counter: CounterValue) : Metric {
    override fun writeTo(json: JSONObject) {
        json.put(name, counter.get() > 0)
    }
}

/** The clock time a lazy state captured; left out until it has one. */
class TimestampMetric(private val name: String, private val state: LazyState) : Metric {
    override fun writeTo(json: JSONObject) {
        if (state.isInitialized) json.put(name, state.value)
    }
}

/** The time from the store's start to the event [state]; left out until that event came. */
class DurationMetric(
    private val name: String,
    private val store: ValueStore,
    private val state: CancelReason = CancelReason.Streamed,
) : Metric {
    private var duration: Long? = null

    fun onEvent(event: CancelReason) {
        // Only the first matching event is recorded; later ones keep the earlier duration.
        if (event == state && duration == null) duration = store.elapsed()
    }

    override fun writeTo(json: JSONObject) {
        duration?.let { json.put(name, it) }
    }
}

/** The share of 1 results among the samples of a flow. */
class RateMetric(private val name: String, private val flow: StateFlow<FlowPayload>) : Metric {
    override fun writeTo(json: JSONObject) {
        json.put(name, flow.value.average())
    }
}

/**
 * Writes a "device" object with the maker, model and SDK level read from Build; the context is not
 * read.
 */
class DeviceMetric(private val context: Context) : Metric {
    override fun writeTo(json: JSONObject) {
        json.put(
            "device",
            JSONObject()
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("os_version", Build.VERSION.SDK_INT)
        )
    }
}

class ApplicationMetric(private val context: Context) : Metric {
    override fun writeTo(json: JSONObject) {
        // Reads the host app's own package info to record its package name and version name under
        // "application".
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        json.put("application", JSONObject().put("package", context.packageName).put("version", info.versionName))
    }
}

class EnvironmentMetric(private val context: Context) : Metric {
    override fun writeTo(json: JSONObject) {
        json.put(
            "environment",
            JSONObject()
                .put("locale", Locale.getDefault().toLanguageTag())
                .put("time_zone", TimeZone.getDefault().id)
                .put("debuggable", context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0)
        )
    }
}
