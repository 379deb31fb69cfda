/*
 * Marker type that adds no members to a stoppable coroutine scope and only narrows the type.
 */
package com.jallelor.sdk.frame;

import com.jallelor.sdk.utils.StoppableCoroutineScope;

public interface SessionHandle extends StoppableCoroutineScope {
}
