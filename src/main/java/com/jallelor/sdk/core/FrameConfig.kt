package com.jallelor.sdk.core

/** Whether a streamed frame is the one that authenticates or an extra one beside it. */
enum class FrameConfig {
    SUPPLEMENTARY,
    AUTHENTICATION,
}
