/*
 * Builds a ScreenCorners value from four payloads, converting each payload's coordinate() to
 * Float.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.utils.FlowPayload

class CornerPointsCollector {
    companion object {

        suspend fun collectCorners(
            pointA: FlowPayload,
            pointB: FlowPayload,
            pointC: FlowPayload,
            pointD: FlowPayload
        ): CameraController.ScreenCorners {
            // Arguments are passed as A, D, C, B, so pointD fills the second position and pointB
            // the fourth.
            return CameraController.ScreenCorners(
                pointA.coordinate().toFloat(),
                pointD.coordinate().toFloat(),
                pointC.coordinate().toFloat(),
                pointB.coordinate().toFloat()
            )
        }
    }
}
