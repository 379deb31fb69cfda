/*
 * Emits ExposureResult.Unknown into the owning session's error flow on each call; the scope
 * argument is ignored.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.ExposureResult
import kotlinx.coroutines.CoroutineScope

internal class FlowEmitLambda(
    private val owner: CaptureSession,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        owner.errorFlow.emit(ExposureResult.Unknown)
    }
}
