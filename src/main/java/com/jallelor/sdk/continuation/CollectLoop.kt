package com.jallelor.sdk.continuation

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

/**
 * Waits until the session settings, a camera frame and a codec selector are all known, then hands
 * each combination to the sink.
 */
internal class CollectLoop(
    private val owner: ProcessingScope,
    private val holder: ProcessingScope.Event,
) {
    suspend operator fun invoke() {
        val first = owner.getStateHolder().sessionSettings().filterNotNull()
        val second = owner.getStateHolder().cameraFrameFlow().filterNotNull()
        val combinedFirst = combine(first, second, CombineFirstTransform::invoke)
        val third = owner.getStateHolder().codecSelectorFlow().filterNotNull()
        val combined = combine(combinedFirst, third, CombineSecondTransform::invoke)
        val sink = CollectorSink(owner, holder)
        combined.collect(sink)
    }
}
