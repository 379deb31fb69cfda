package com.jallelor.sdk.components

/** The telemetry inputs that the capture hands its measurements to. */
interface ComponentProvider {
    val faceSession: FaceSession
    val statsSource: SessionInfo
    val eventSink: EventSink
    val pipeline: Pipeline
    val configSource: ConfigSource
    val cameraSource: CameraSource
    val requestSink: RequestSink
}
