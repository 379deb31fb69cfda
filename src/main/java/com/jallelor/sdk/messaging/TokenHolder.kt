package com.jallelor.sdk.messaging

import com.jallelor.sdk.flow.CameraSession

/** The name of a streaming session together with the endpoint it streams to. */
internal class TokenHolder(private val name: String, val endpoint: CameraSession.Endpoint2) {
    fun getName(): String = name
}
