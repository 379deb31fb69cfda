package com.jallelor.sdk.components

/** The session's telemetry input. */
interface SessionInfo
