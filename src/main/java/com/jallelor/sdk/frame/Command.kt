/*
 * Sealed command type whose only case bundles a camera session, a supplementary flag and a frame
 * count.
 */
package com.jallelor.sdk.frame

import com.jallelor.sdk.cameray.CameraSession

/**
 * Being sealed, a when over Command can be exhaustive without an else branch.
 */
sealed class Command {
    data class SendFrame(
        val cameraFrame: CameraSession,
        val isSupplementary: Boolean,
        val frameCount: Int,
    ) : Command()
}
