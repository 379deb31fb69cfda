/*
 * Collects nullable capture errors; each non-null one is traced with the scope, mapped by
 * CaptureStates.fromError and shown by the controller on the main thread.
 */
package com.jallelor.sdk.marker

import com.jallelor.sdk.frame.BlurModels.CaptureError
import com.jallelor.sdk.frame.CaptureStates
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ValueCollector(private val scope: CoroutineScope, private val controller: PreviewController) : FlowCollector<CaptureError?> {
    override suspend fun emit(value: CaptureError?) {
        // Null emissions are skipped without tracing or touching the controller.
        if(value != null ) {
            CoroutineUtils.trace(scope)
            return withContext(Dispatchers.Main) {
                controller.showError(CaptureStates.fromError(value))
            }
        }
    }
}
