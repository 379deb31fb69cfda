package com.jallelor.sdk.utils

import com.jallelor.sdk.logging.IPLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * The SDK's coroutine scopes: a supervisor job on [dispatcher], so that one failed child does not
 * end the others. Failures reach handleCoroutineException; stop() runs doStop() and cancels the
 * scope.
 */
abstract class BaseCoroutineScope(dispatcher: CoroutineContext = Dispatchers.Default) : StoppableCoroutineScope {
    val job = SupervisorJob()

    override val coroutineContext: CoroutineContext =
        dispatcher + job + CoroutineExceptionHandler { context, e -> handleCoroutineException(context, e) }

    open fun handleCoroutineException(context: CoroutineContext, e: Throwable) {
        IPLog.error(logTag(this), e.toString())
    }

    open fun doStop() {
    }

    override fun stop() {
        doStop()
        cancel()
    }
}
