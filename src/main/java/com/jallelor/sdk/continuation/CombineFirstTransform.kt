@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.jallelor.sdk.continuation

import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.new_.SessionSettings
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// Combine transform that ignores both values and yields Unit
internal class CombineFirstTransform(comp: Continuation<Any?>?) :
    SuspendLambda(3, comp),
    Function3<SessionSettings?, CameraFrame?, Continuation<Unit>?, Any?> {

    /**
     * p1 and p2 are never read, so any settings or frame, including null, gives the same Unit
     * result.
     */
    override fun invoke(p1: SessionSettings?, p2: CameraFrame?, p3: Continuation<Unit>?): Any? =
        run(p3 as Continuation<Any?>?)

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        k7.b_2.c()
        result.getOrThrow()
        return Unit
    }

    companion object {
        /**
         * Each call builds a fresh instance, so no state carries over between invocations.
         */
        private fun run(comp: Continuation<Any?>?): Any? =
            CombineFirstTransform(comp).invokeSuspend(Result.success(Unit))
    }
}
