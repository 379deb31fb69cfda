// The standard library's coroutine base classes and debug probes are internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:JvmName("CoroutineIntrinsicsKt2")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Builds an unstarted coroutine for a suspend lambda with a receiver; resuming the result with
 * Unit starts it, and its outcome goes to the completion. Compiled lambdas use their own create,
 * and other callables are wrapped here.
 */
internal fun <R, T> (suspend R.() -> T).createCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    // Passes the completion through the debug probe, and uses the probe's result from here on.
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        val function = this as Function2<Any?, Continuation<Any?>, Any?>
        // An empty context cannot hold an interceptor, so the lighter restricted wrapper is
        // enough; any other context goes to ContextCoroutine, which keeps it.
        if (context === EmptyCoroutineContext)
            EmptyContextCoroutine(probeCompletion as Continuation<Any?>, function, receiver)
        else
            ContextCoroutine(probeCompletion as Continuation<Any?>, context, function, receiver)
    }
}

/**
 * Returns the continuation wrapped by the context's interceptor when this is a ContinuationImpl;
 * any other continuation comes back unchanged.
 */
public fun <T> Continuation<T>.intercept(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
