/*
 * Exposes two separate ValueStore objects and a LazyState, each returned non-null, with no link
 * between them declared here.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.booleanstate.LazyState;
import com.jallelor.sdk.booleanstate.ValueStore;

import org.jetbrains.annotations.NotNull;

public interface FlowHolder {
    @NotNull
    ValueStore getSessionStore();

    @NotNull
    ValueStore getPendingStore();

    @NotNull
    LazyState getLazyState();
}
