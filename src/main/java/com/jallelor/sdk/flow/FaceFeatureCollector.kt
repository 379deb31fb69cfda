/*
 * Each collectFeature call sends the label "faceFeatureFlow" to the camera controller's emitDebug.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.face.model.FaceFeature

internal class FaceFeatureCollector(
    private val handler: CameraController
) {
    suspend fun collectFeature(feature: FaceFeature?) {
        handler.emitDebug("faceFeatureFlow")
    }
}
