/*
 * Joins SessionBase with a stoppable coroutine scope and adds a non-null KeyType getter.
 */
package com.jallelor.sdk.frame;

import com.jallelor.sdk.crypto.KeyType;
import com.jallelor.sdk.utils.StoppableCoroutineScope;

import org.jetbrains.annotations.NotNull;

public interface SessionScope extends SessionBase, StoppableCoroutineScope {
    @NotNull
    KeyType getCryptoHandle();
}
