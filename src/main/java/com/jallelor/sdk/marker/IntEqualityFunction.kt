package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.CaptureModels

/**
 * Treats two target states as equal only when they are the same instance.
 */
internal object IntEqualityFunction : Function2<CaptureModels.TargetState?, CaptureModels.TargetState?, Boolean> {

    /**
     * Two null states count as equal; distinct instances with equal contents do not.
     */
    private fun isSameReference(x: CaptureModels.TargetState?, y: CaptureModels.TargetState?): Boolean = x === y

    override fun invoke(x: CaptureModels.TargetState?, y: CaptureModels.TargetState?): Boolean = isSameReference(x, y)
}
