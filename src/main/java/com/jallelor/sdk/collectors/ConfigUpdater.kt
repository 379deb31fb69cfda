/*
 * Each refresh reloads the session store reached through the reporter's telemetry flow holder.
 */
package com.jallelor.sdk.collectors

import com.jallelor.sdk.components.ConfigSource

internal class ConfigUpdater(private val context: EventReporter) : ConfigSource {
    override fun refresh() {
        context.getTelemetry().getFlowHolder().getSessionStore().reload()
    }
}
