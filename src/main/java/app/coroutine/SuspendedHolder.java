/*
 * Exposes the Kotlin COROUTINE_SUSPENDED marker, which suspending calls return when not yet
 * complete.
 */
package app.coroutine;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

class SuspendedHolder {
    public SuspendedHolder() {
    }

    public static Object getSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
