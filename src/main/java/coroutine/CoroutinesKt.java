package coroutine;

import i7.n_2;
import i7.o_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.g_2;

/**
 * Start helpers that pass a failure while starting to the completion continuation and then rethrow
 * it.
 */
public abstract class CoroutinesKt {
    // Resumes the continuation with the failure, then rethrows it.
    private static final void resumeWithException(Continuation continuation, Throwable th) {
        try {
            n_2.a_2 companion = n_2.a;
            continuation.resumeWith(n_2.a(o_2.a(th)));
            throw th;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final void startCoroutineCancellable(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = k7.b_2.b(continuation);
            n_2.a_2 companion = n_2.a;
            g_2.c(intercepted, n_2.a(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            // A failure while starting reaches completion and is then thrown to the caller as
            // well.
            resumeWithException(completion, th);
        }
    }

    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = k7.b_2.b(k7.b_2.a(block, receiver, completion));
            n_2.a_2 companion = n_2.a;
            g_2.b(intercepted, n_2.a(Unit.INSTANCE), onCancellation);
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        // Bit 4 of mask set means onCancellation was defaulted and becomes null; the last argument
        // is ignored.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables pass undeclared; nothing is returned, and
        // callers write throw rethrow(...) for the compiler.
        throw (T) thrown;
    }
}
