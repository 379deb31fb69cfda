/*
 * Collects KeywordActions listeners in a public list that callers read directly; addListener
 * appends each one, including duplicates and null as ArrayList allows, and updates the static
 * scrambleIndex that all instances share.
 */
package com.jallelor.sdk.breakevents;

import java.util.ArrayList;

public final class ListenerRegistry {
    private static int scratchCounter;
    private static int scrambleIndex = 1;
    public final ArrayList<KeywordActions> listeners;

    public ListenerRegistry() {
        this.listeners = new ArrayList<>();
    }

    public final void addListener(KeywordActions listener) {
        int counter = scratchCounter;
        int step = ((counter | 0x11) << 1) - (counter ^ 0x11);
        scrambleIndex = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            listeners.add(listener);
            int trap = 93 / 0;
        } else {
            listeners.add(listener);
        }
        int current = scratchCounter;
        int masked = current & 3;
        // Works out to current + 3, so scratchCounter 0 gives 3.
        int next = masked - ~(current ^ 3 | masked) - 1;
        scrambleIndex = next % 128;
        int parity = next % 2;
    }
}
