@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jallelor.sdk.continuation

import com.jallelor.sdk.codec.CodecSelector
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// Combine transform that ignores both values and yields Unit
internal class CombineSecondTransform(comp: Continuation<Any?>?) :
    SuspendLambda(3, comp),
    Function3<Unit?, CodecSelector?, Continuation<Unit>?, Any?> {

    /**
     * The Unit and selector arguments are ignored; only the continuation is passed on.
     */
    override fun invoke(p1: Unit?, p2: CodecSelector?, p3: Continuation<Unit>?): Any? =
        run(p3 as Continuation<Any?>?)

    /**
     * There is no suspension point here: a failed result is rethrown, otherwise Unit is returned.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        k7.b_2.c()
        result.getOrThrow()
        return Unit
    }

    companion object {
        private fun run(comp: Continuation<Any?>?): Any? =
            CombineSecondTransform(comp).invokeSuspend(Result.success(Unit))
    }
}
