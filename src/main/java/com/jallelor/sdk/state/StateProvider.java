/*
 * Exposes one non-null value holder whose content is an EventListener.
 */
package com.jallelor.sdk.state;

import com.jallelor.sdk.booleanstate.EventListener;
import com.jallelor.sdk.booleanstate.ValueHolder;

import org.jetbrains.annotations.NotNull;

public interface StateProvider {
    @NotNull
    ValueHolder<EventListener> getEventHolder();
}
