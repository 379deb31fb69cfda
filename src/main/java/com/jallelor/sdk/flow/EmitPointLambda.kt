/*
 * Wraps two stored coordinates in a suspending lambda that emits them as one sample each time it
 * is invoked.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.frame.BlurModels
import kotlinx.coroutines.CoroutineScope

internal class EmitPointLambda(
    private val owner: OrientationOwner,
    private val positionY: Double,
    private val positionX: Double
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Arguments go in stored order, Y first, then X.
        owner.errorSink.emit(BlurModels.BlurSample(positionY, positionX))
    }
}
