package com.jallelor.sdk.frame

/**
 * Internal lighting and camera exposure result container.
 */
sealed class ExposureResult {
    object Unknown : ExposureResult()
    object Pending : ExposureResult()
    data class ExposureLocked(val locked: Boolean) : ExposureResult()
    /**
     * Two of these are equal only when they wrap the same throwable instance.
     */
    data class LightingError(val throwable: Throwable) : ExposureResult()
}
