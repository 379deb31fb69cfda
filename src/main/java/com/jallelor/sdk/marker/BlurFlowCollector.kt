package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.BlurModels.BlurSample
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// Applies each blur sample to the preview on the main thread.
class BlurFlowCollector(
    private val owner: PreviewController,
) : FlowCollector<BlurSample> {

    override suspend fun emit(value: BlurSample) = withContext(Dispatchers.Main) {
        // Progress is inverted: a sample at 0.25 sets inner blur progress 0.75, and 1 gives 0.
        owner.blurView.setInnerBlurProgress(1f - value.progress().toFloat())
    }
}
