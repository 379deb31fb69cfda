/*
 * Static entry points that forward coroutine creation and interception to CoroutineIntrinsicsKt2
 * and expose the suspension marker from SuspendedHolder, so callers reach each of these through
 * one class.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsicsKt extends SuspendedHolder {
    public static final Continuation createCoroutine(Function2 $this$createCoroutine, Object receiver, Continuation completion) {
        return CoroutineIntrinsicsKt2.createCoroutine($this$createCoroutine, receiver, completion);
    }

    public static final Continuation intercept(Continuation continuation) {
        return CoroutineIntrinsicsKt2.intercept(continuation);
    }

    public static Object getSuspended() {
        return SuspendedHolder.getSuspended();
    }
}
