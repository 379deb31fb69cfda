/*
 * Holds a timestamp that is read from UtcClock on the first initialize call and kept afterward,
 * with isInitialized and getValue exposing the flag and the stored millis. Every method also
 * rewrites the static scratchCounter and scrambleIndex, which all instances share, so calls on any
 * instance change them; value stays 0 until initialize has run.
 */
package com.jallelor.sdk.booleanstate;

import com.jallelor.sdk.messaging.UtcClock;

public final class LazyState {
    private static int scratchCounter;
    private static int scrambleIndex = 1;
    private long value;
    private boolean initialized;

    // Captures the clock time on the first call; later calls leave the stored value untouched.
    public final void initialize() {
        int counter = scratchCounter;
        int masked = counter & 0x57;
        int mixed = counter ^ 0x57 | masked;
        int flag = 1;
        // Equals counter + 87, since 2(a | b) - (a ^ b) is a + b; with scratchCounter 0 this gives
        // step 87.
        int step = ((masked | mixed) << 1) - (mixed ^ masked);
        int index = step % 128;
        scrambleIndex = index;
        int parity = step % 2;
        boolean alreadyInitialized = initialized;
        int zero = 0;
        if (alreadyInitialized) {
            int next = ((index ^ 0x49 | index & 0x49) << 1) - ~-(~index & 0x49 | index & ~0x49) - 1;
            scratchCounter = next % 128;
            if ((next % 2 != 0 ? 0 : flag) == 0) {
                throw null;
            }
            return;
        }
        // Reached only while initialized is false, so the clock is read once per instance.
        value = UtcClock.getUtcTimeMillis();
        initialized = true;
        int after = scrambleIndex + 15 - 1;
        int next = ((after | 0xffffffff) << 1) - ~after;
        scratchCounter = next % 128;
        if ((next % 2 == 0 ? 1 : zero) != 1) {
            throw null;
        }
    }

    public final boolean isInitialized() {
        int step = scratchCounter + 86 - 1;
        int index = step % 128;
        scrambleIndex = index;
        int parity = step % 2;
        boolean result = initialized;
        // (a & b) + (a | b) equals a + b: starting from scratchCounter 0, index is 85 and next is
        // 154, stored as 26.
        int next = (index & 0x45) + (index | 0x45);
        scratchCounter = next % 128;
        if ((next % 2 != 0 ? 0 : 1) == 0) {
            throw null;
        }
        return result;
    }

    public final long getValue() {
        int index = scrambleIndex;
        int step = (index & 0x5a) + (index | 0x5a) - 1;
        int counter = step % 128;
        scratchCounter = counter;
        int parity = step % 2;
        long result = value;
        int next = (counter & ~9 | ~counter & 9) + ((counter & 9) << 1);
        scrambleIndex = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return result;
        }
        int trap = 40 / 0;
        return result;
    }
}
