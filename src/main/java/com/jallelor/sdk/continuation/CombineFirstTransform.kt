package com.jallelor.sdk.continuation

import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.new_.SessionSettings

/** Joins the settings and the camera frame into one signal; the values themselves are not kept. */
internal object CombineFirstTransform {
    @Suppress("UNUSED_PARAMETER")
    suspend fun invoke(settings: SessionSettings, frame: CameraFrame) = Unit
}
