/*
 * Carries one encoded video frame: its bytes, timestamp, optional sensor samples, crop rectangle
 * and extra data, plus codec, frame settings and an end flag.
 */
package com.jallelor.sdk.frame

import android.graphics.RectF
import com.jallelor.sdk.codec.CodecType
import com.jallelor.sdk.core.FrameConfig
import com.jallelor.sdk.flow.SensorSample

/**
 * The generated equals and hashCode compare the ByteArray fields by reference, not by content.
 */
data class VideoData(val payload: ByteArray, val timestamp: Long,
                              val segments: List<SensorSample>?,
                              val cropRectFNormalised: RectF?,
                              val extraData: ByteArray?,
                              val encoderType: CodecType,
                              val frameType: FrameConfig,
                              val isFinal: Boolean) {

    // Leaves out the raw buffers and segments
    override fun toString(): String =
        "VideoData(timestamp=$timestamp, cropRectFNormalised=$cropRectFNormalised, encoderType=$encoderType, frameType=$frameType, isFinal=$isFinal)"
}
