// The standard library's coroutine base classes are internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Two-state wrapper like ContextCoroutine, but RestrictedContinuationImpl allows only
 * EmptyCoroutineContext, so no context is stored and nothing intercepts it.
 */
internal class EmptyContextCoroutine(
    completion: Continuation<Any?>,
    private val function: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion) {

    private var label = 0

    /**
     * State 0 starts the function once, and state 1 delivers its result after a suspension.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                function.invoke(receiver, this)
            }
            // Any resume after this one reaches the error branch, because the label is then 2.
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
