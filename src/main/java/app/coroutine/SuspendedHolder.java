package app.coroutine;

class SuspendedHolder extends CoroutineIntrinsicsKt2 {
    public SuspendedHolder() {
    }

    /**
     * Returns the shared marker that a suspending call returns when it suspends.
     */
    public static Object getSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
