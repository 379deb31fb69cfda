package com.jallelor.sdk.collectors

import com.jallelor.sdk.components.Pipeline

internal class RequestDispatcher(private val owner: EventReporter) : Pipeline
