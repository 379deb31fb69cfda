package com.jallelor.sdk.collectors

/** The session events that telemetry is reported for; the name, lower-cased, is the event_type. */
enum class CancelReason {
    Connected,
    Streaming,
    Streamed,
    Canceled,
    Error,
}
