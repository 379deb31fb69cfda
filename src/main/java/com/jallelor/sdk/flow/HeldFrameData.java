/*
 * Holds an immutable group of two long values and a boolean flag, with value-style equality,
 * hashing and a text form built from all three fields. The constructor sets the instance fields
 * once and nothing changes them afterwards. Every method also rewrites two static ints shared by
 * all instances, and these never feed into the stored fields. equals compares the fields in the
 * order the constructor takes them, and hashCode and toString read them in that same order.
 */
package com.jallelor.sdk.flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeldFrameData {
    private final long startTimeFPS;
    /**
     * Shared across all instances and kept within 0 to 127 by the modulo 128 on each write, so
     * calls on any object move them forward.
     */
    private static int predicateState = 1;
    private static int predicateSeed;
    private final boolean isSupplementary;
    private final long timestamp;

    /**
     * Stores the values as given with no range check, so negative or zero times are accepted.
     */
    public HeldFrameData(long startTimeFPS, long timestamp, boolean isSupplementary) {
        this.startTimeFPS = startTimeFPS;
        this.timestamp = timestamp;
        this.isSupplementary = isSupplementary;
    }

    @Override // java.lang.Object
    public final boolean equals(@Nullable Object obj) {
        int start = predicateState;
        int next = (start + 54) - 1;
        int seed = next % 128;
        predicateSeed = seed;
        if ((next % 2 != 0 ? 'R' : (char) 31) != 31) {
            int trap = 6 / 0;
        }
        // The same reference is reported equal before any field is compared.
        if (this == obj) {
            int after = (start + 62) - 1;
            predicateSeed = after % 128;
            int parity = after % 2;
            int last = (start + 100) - 1;
            predicateSeed = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
            return true;
        }
        if (!(obj instanceof HeldFrameData)) {
            int after = seed + 3;
            predicateState = after % 128;
            return after % 2 == 0;
        }
        HeldFrameData heldFrameData = (HeldFrameData) obj;
        // A differing startTimeFPS returns false at once, so the timestamp and the flag are never
        // read for such a pair.
        if ((this.startTimeFPS != heldFrameData.startTimeFPS ? '_' : '@') != '@') {
            int after = seed + 77;
            int state = after % 128;
            predicateState = state;
            int parity = after % 2;
            int last = state + 29;
            predicateSeed = last % 128;
            int lastParity = last % 2;
            return false;
        }
        if ((this.timestamp != heldFrameData.timestamp ? 'P' : '*') != 'P') {
            // Reached only when startTimeFPS and timestamp both match, and matching flags lead on
            // to the return of true below.
            if (this.isSupplementary != heldFrameData.isSupplementary) {
                int after = start + 9;
                predicateSeed = after % 128;
                boolean result = after % 2 != 0;
                int last = start + 61;
                predicateSeed = last % 128;
                int parity = last % 2;
                return result;
            }
            int after = seed + 29;
            predicateState = after % 128;
            if ((after % 2 == 0 ? '0' : 'W') == '0') {
                throw null;
            }
            return true;
        }
        int after = start + 23;
        predicateSeed = after % 128;
        boolean result = after % 2 != 0;
        int last = start + 113;
        predicateSeed = last % 128;
        int parity = last % 2;
        return result;
    }

    public final long getTimestamp() {
        int next = (predicateState + 88) - 1;
        int seed = next % 128;
        predicateSeed = seed;
        int parity = next % 2;
        long timestamp = this.timestamp;
        int after = seed + 73;
        predicateState = after % 128;
        int afterParity = after % 2;
        return timestamp;
    }

    public final boolean isSupplementary() {
        int state = predicateState;
        int next = (state + 84) - 1;
        predicateSeed = next % 128;
        int parity = next % 2;
        boolean isSupplementary = this.isSupplementary;
        int after = state + 35;
        predicateSeed = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return isSupplementary;
    }

    public final long getStartTimeFPS() {
        int next = ((predicateState + 119) - 1) - 1;
        predicateSeed = next % 128;
        if ((next % 2 != 0 ? '4' : (char) 17) == '4') {
            throw null;
        }
        return this.startTimeFPS;
    }

    @Override
    public final int hashCode() {
        int next = predicateState + 125;
        predicateSeed = next % 128;
        int parity = next % 2;
        // Mixes the fields as (hash(startTimeFPS) * 31 + hash(timestamp)) * 31 + flag, where
        // Long.hashCode folds the high and low 32 bits together. For startTimeFPS 1, timestamp 2
        // and a false flag the result is (31 + 2) * 31 = 1023.
        int hashCode = Long.hashCode(this.startTimeFPS) * 31;
        int hashCode2 = Long.hashCode(this.timestamp);
        int base = (hashCode + hashCode2) * 31;
        // The flag adds 1 when true and 0 when false. The branch below leaves the value at 1 and
        // only moves the shared counters, so objects with the same fields still get the same hash.
        int supplementary = this.isSupplementary ? 1 : 0;
        if (supplementary != 0) {
            int seed = predicateSeed;
            int step = seed + 75;
            predicateState = step % 128;
            int stepParity = step % 2;
            int after = seed + 101;
            predicateState = after % 128;
            int afterParity = after % 2;
            supplementary = 1;
        }
        int result = base + supplementary;
        int last = predicateSeed + 77;
        predicateState = last % 128;
        int lastParity = last % 2;
        return result;
    }

    @Override
    @NotNull
    public final String toString() {
        // Lists every field in the order the constructor takes them, for example
        // HeldFrameData(startTimeFPS=1, timestamp=2, isSupplementary=false).
        String str = "HeldFrameData(startTimeFPS=" + this.startTimeFPS + ", timestamp=" + this.timestamp + ", isSupplementary=" + this.isSupplementary + ')';
        int next = predicateState + 119;
        predicateSeed = next % 128;
        if ((next % 2 != 0 ? 'e' : '1') != '1') {
            int trap = 88 / 0;
        }
        return str;
    }
}
