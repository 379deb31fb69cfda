package com.jallelor.sdk.continuation

import com.jallelor.sdk.codec.CodecSelector

/** Joins the first signal with the codec selector; the values themselves are not kept. */
internal object CombineSecondTransform {
    @Suppress("UNUSED_PARAMETER")
    suspend fun invoke(first: Unit, selector: CodecSelector) = Unit
}
