package com.jallelor.sdk.flow

import android.util.Size
import com.jallelor.sdk.cameray.Orientation

// Pairs a preview size with the orientation it was captured in.
internal class SizeOrientationPairFunction : suspend (Size, Orientation) -> Pair<Size, Orientation> {
    /**
     * Size stays first and orientation second, matching the reads of value.first and value.second
     * in PreviewFlowCollector.
     */
    override suspend operator fun invoke(size: Size, orientation: Orientation): Pair<Size, Orientation> {
        return create(size, orientation)
    }

    private suspend fun create(size: Size, orientation: Orientation): Pair<Size, Orientation> {
        return Pair(size, orientation)
    }
}
