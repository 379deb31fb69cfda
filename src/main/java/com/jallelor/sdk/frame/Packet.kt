/*
 * Defines a closed set of packet kinds, a payload-free Idle plus data classes that each wrap what
 * they carry, so a when over Packet needs no else branch.
 */
package com.jallelor.sdk.frame

import com.jallelor.sdk.Canceler
import com.jallelor.sdk.cameray.CameraController
import com.jallelor.sdk.capture.FrameResult
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.core.exception.JalleLorException
import org.json.JSONObject

sealed class Packet {
    /**
     * One shared instance, since it carries no data.
     */
    object Idle : Packet()

    data class ClientStart(val clientStartPacket: Session) : Packet()
    data class SendTelemetry(val telemetryData: JSONObject) : Packet()
    data class SendLuxData(val luxData: FrameResult) : Packet()
    data class VideoFrame(val videoData: VideoData) : Packet()
    data class SendClaimAbort(val cause: JalleLorException) : Packet()
    data class SendClaimCanceled(val canceler: Canceler) : Packet()
    data class CameraSettings(val lensFacing: CameraController, val orientation: Int) : Packet()
}
