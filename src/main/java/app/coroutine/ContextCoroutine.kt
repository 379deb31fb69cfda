// The standard library's coroutine base classes are internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Lets a suspend lambda that is not a compiled BaseContinuationImpl run as a coroutine with a
 * non-empty context; ContinuationImpl keeps that context, so the coroutine can be intercepted.
 */
internal class ContextCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val function: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {

    private var label = 0

    /**
     * Label 0 handles the first resume: it rethrows a failed start, then calls the function with
     * this as its continuation. A plain value completes the coroutine, while COROUTINE_SUSPENDED
     * makes it wait.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                // The label changes before the call, so a later resume goes to branch 1 instead of
                // running the function again.
                label = 1
                result.getOrThrow()
                function.invoke(receiver, this)
            }
            1 -> {
                label = 2
                // Passes the lambda's result on to the completion, or rethrows its failure.
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
