package com.jallelor.sdk.codec

import com.jallelor.sdk.scan.ScanRequest

/** The client features that client_start names: the camera API and the video codec the scan asks for. */
object FeatureNames {
    @JvmStatic
    fun of(request: ScanRequest): Array<String> =
        listOfNotNull(request.session?.name, request.config?.mimeType).toTypedArray()
}
