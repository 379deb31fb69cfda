/*
 * Invoking it with a unit value and an output size returns immediately.
 */
package com.jallelor.sdk.flow

import android.util.Size

internal class SizeCollectLambda {
    suspend operator fun invoke(unit: Unit, outputSize: Size) {

    }
}
