/*
 * Extends a stoppable coroutine scope with separate cancel and reset calls.
 */
package com.jallelor.sdk.frame;

import com.jallelor.sdk.utils.StoppableCoroutineScope;

public interface Cancellable extends StoppableCoroutineScope {
    void cancel();

    void reset();
}
