/*
 * Adds a single reset call to a stoppable coroutine scope.
 */
package com.jallelor.sdk.frame;

import com.jallelor.sdk.utils.StoppableCoroutineScope;

public interface Resettable extends StoppableCoroutineScope {
    void reset();
}
