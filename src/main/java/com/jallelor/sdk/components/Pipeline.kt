package com.jallelor.sdk.components

/** The encoder pipeline's telemetry input. */
interface Pipeline
