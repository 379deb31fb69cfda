package com.jallelor.sdk.codec

/** The video codecs the encoder can be asked for, by MIME type. */
enum class CodecType(@JvmField val mimeType: String) {
    H264("video/avc"),
    VP8("video/x-vnd.on2.vp8"),
}
