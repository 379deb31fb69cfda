package com.jallelor.sdk.core

import com.jallelor.sdk.cameray.CameraSensor
import com.jallelor.sdk.scan.ScanRequest

/** The camera's settings for a scan: the light level it last reported beside the camera. */
class SettingsProvider(private val request: ScanRequest) : CameraSensor {
    @Volatile
    var lightLevel: Number? = null

    override fun currentValue(): Number? = lightLevel
}
