package com.jallelor.sdk.codec

import android.media.MediaCodec

/** One output buffer of the video encoder: its bytes and the codec's flags for it. */
class ChunkData(val bytes: ByteArray, private val flags: Int) {
    /** The codec's configuration (no frame of its own): it goes out in front of the next frame. */
    fun hasError(): Boolean = flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
}
