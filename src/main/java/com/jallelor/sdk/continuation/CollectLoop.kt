@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jallelor.sdk.continuation

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.d_2

internal class CollectLoop(
    private val owner: ProcessingScope,
    private val holder: ProcessingScope.Event,
    comp: Continuation<Any?>?
) : SuspendLambda(2, comp), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    // 0 = not started, 1 = resumed after collect suspended
    private var label = 0

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as CollectLoop).invokeSuspend(Result.success(Unit))

    /**
     * The copy starts at label 0 with the same owner and holder.
     */
    override fun create(value: Any?, comp: Continuation<*>): Continuation<Unit> =
        CollectLoop(owner, holder, comp as Continuation<Any?>?)

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = k7.b_2.c()
        when (label) {
            0 -> {
                result.getOrThrow()

                // Settings and frames are paired first, and that result is then paired with the
                // codec flow.
                val first = d_2.m(ProcessingScope.getStateHolder(owner).sessionSettingsFlow())
                val second = d_2.m(ProcessingScope.getStateHolder(owner).cameraFrameFlow())
                // Both transforms discard their values, so each emission reaching the sink carries
                // only Unit.
                val combinedFirst = d_2.p(first, second, CombineFirstTransform(null))
                val third = d_2.m(ProcessingScope.getStateHolder(owner).codecSelectorFlow())
                val combined = d_2.p(combinedFirst, third, CombineSecondTransform(null))

                val sink = CollectorSink(owner, holder)
                // The label is set before collecting, so a resume after suspension takes branch 1
                // instead of collecting again.
                label = 1
                // If collection completes without suspending, execution falls through to return
                // Unit directly.
                if (suspend { combined.collect(sink) }.startCoroutineUninterceptedOrReturn(this) == suspended) {
                    return suspended
                }
            }
            // This is the resume after collection ends; only a failure from collect is rethrown
            // here.
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
