package com.jallelor.sdk.collectors

import com.jallelor.sdk.default_.RefreshHandler

internal class ConfigUpdater(private val context: EventReporter) : RefreshHandler {
    override fun refresh() {
        // The frame provider is fetched again on every refresh rather than cached.
        context.getTelemetry().getFrameProvider().frameController().reload()
    }
}
