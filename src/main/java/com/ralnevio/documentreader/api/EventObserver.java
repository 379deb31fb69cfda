/*
 * Observer that ignores the emitted value and forwards every change to RfidActivity.handleEvent
 * with null.
 */
package com.ralnevio.documentreader.api;

import androidx.lifecycle.Observer;

public final class EventObserver implements Observer {
    @Override
    public final void onChanged(Object obj) {
        RfidActivity.handleEvent(null);
    }
}
