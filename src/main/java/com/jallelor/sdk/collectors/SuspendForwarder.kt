package com.jallelor.sdk.collectors

import com.jallelor.sdk.components.SessionInfo

internal class SuspendForwarder(private val owner: EventReporter) : SessionInfo
