/*
 * Each subclass holds the fields of one kind of outgoing message. Because the class is sealed, an
 * exhaustive when over Capture must cover every subclass, so adding a new kind means handling it
 * wherever such a when is used.
 */
package com.jallelor.sdk.capture2

import android.graphics.RectF
import com.jallelor.sdk.cameray.CameraController
import com.jallelor.sdk.capture.FrameResult
import com.jallelor.sdk.codec.CodecType
import com.jallelor.sdk.core.FrameConfig
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.flow.SensorSample
import org.json.JSONObject

/** The messages the client sends to the liveness server. */
sealed class Capture {
    class ClientStart(val options: Session, val payload: JSONObject) : Capture()

    /**
     * Video is a plain class with a ByteArray payload, so two instances compare by identity, not
     * by content. Its sensorSamples, cropRect, timestamp and session may be null.
     */
    class Video(
        val name: String,
        val frameIndex: Int,
        val camera: CameraController,
        val slot: Int,
        val codec: CodecType,
        val sequence: Int,
        val isFinal: Boolean,
        val sensorSamples: List<SensorSample>?,
        val frameType: FrameConfig,
        val cropRect: RectF?,
        val timestamp: Long?,
        val session: String?,
        val data: ByteArray,
    ) : Capture()

    class Sensor(val sample: FrameResult) : Capture()

    class Json(val json: JSONObject) : Capture()

    class Cancel(val reason: String?) : Capture()

    class ResultAck(val time: Long, val requestId: Int) : Capture()
}
