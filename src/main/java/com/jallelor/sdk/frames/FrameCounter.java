/*
 * Holds a counter, an offset, a limit, a scale and a pending AtomicInteger, exposed through
 * getters, setters and two methods that return a value and then increment it. Every call first
 * adds a constant to the static read or write value and stores the result modulo 128. One call's
 * result therefore becomes the next call's input, so the order of calls across all instances
 * matters.
 */
package com.jallelor.sdk.frames;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public final class FrameCounter {
    @NotNull
    private final AtomicInteger pending = new AtomicInteger();
    private int limit;
    private double scale;
    // Shared state that every accessor scrambles; odd or even values decide whether a call fails.
    private static int read;
    private static int write = 1;
    private int counter;
    private int offset;

    public final void setScale(double d) {
        int i = read;
        int a = (i ^ 76) + ((i & 76) << 1);
        // Works out to a - 1, so a2 is read + 75; from read 0 it is 75, which is odd, so i2 is 44
        // and the call returns after storing d.
        int a2 = ~a + ((a & (~0)) << 1);
        write = a2 % 128;
        int i2 = a2 % 2 == 0 ? 27 : 44;
        this.scale = d;
        if (i2 != 44) {
            throw null;
        }
    }

    public final int getCounter() {
        // Leaves read unchanged, so repeated calls see the same parity until another method
        // changes read.
        int a = read + 56 - 1;
        write = a % 128;
        int i = a % 2 == 0 ? 0 : 1;
        int i2 = this.counter;
        if (i == 0) {
            int i3 = 8 / 0;
        }
        return i2;
    }

    public final int getOffset() {
        int i = read;
        int i2 = (i ^ 43 | i & 43) << 1;
        int i3 = -(~i & 43 | i & ~43);
        // Reduces to read + 43, and a2 below reduces to that result mod 128 plus 51; from read 0,
        // write becomes 43 and a2 is 94, which is even, so the division is skipped.
        int a = ((i2 | i3) << 1) - (i3 ^ i2);
        int i4 = a % 128;
        write = i4;
        int i5 = a % 2;
        int i6 = this.offset;
        int i7 = (i4 ^ 51 | i4 & 51) << 1;
        int i8 = -(~i4 & 51 | i4 & ~51);
        int a2 = (i7 & i8) + (i8 | i7);
        read = a2 % 128;
        if ((a2 % 2 == 0 ? 0 : 1) != 0) {
            int i10 = 90 / 0;
        }
        return i6;
    }

    @NotNull
    public final AtomicInteger getPending() {
        int i = write;
        int a = (i ^ 105) + ((i & 105) << 1);
        read = a % 128;
        AtomicInteger atomicInteger;
        if ((a % 2 != 0 ? 79 : 39) != 79) {
            atomicInteger = this.pending;
        } else {
            atomicInteger = this.pending;
            int i2 = 29 / 0;
        }
        return atomicInteger;
    }

    public final int getLimit() {
        int i = write;
        int a = ((i | 10) << 1) - (i ^ 10) - 0 - 1;
        int i2 = a % 128;
        read = i2;
        int i3 = a % 2;
        int i4 = this.limit;
        int i5 = i2 & 13;
        // Reduces to read + 13, where read was just set to write + 9; write 1 gives 10 and then
        // 23, which is odd, so the limit is returned.
        int a2 = ((i2 | 13) & ~i5) - ~-(-(i5 << 1)) - 1;
        write = a2 % 128;
        if ((a2 % 2 != 0 ? 0 : 1) != 0) {
            throw null;
        }
        return i4;
    }

    public final double getScale() {
        int i = write;
        int a = i & 79;
        int a2 = ((i ^ 79) | a) << 1;
        int a3 = -((i | 79) & (~a));
        int a4 = (a2 ^ a3) + ((a3 & a2) << 1);
        read = a4 % 128;
        if ((a4 % 2 != 0 ? 3 : 91) == 3) {
            throw null;
        }
        return this.scale;
    }

    public final int advanceCounter() {
        int i = read;
        int i2 = ((i | 32) << 1) - (i ^ 32);
        int a = ~i2 + ((i2 & (~0)) << 1);
        int i3 = a % 128;
        write = i3;
        int i4;
        int i5;
        if ((a % 2 == 0 ? 1 : 0) != 0) {
            i4 = this.counter;
            i5 = i4 >> 0;
        } else {
            i4 = this.counter;
            int i6 = i4 & 1;
            // Computes (c & 1) + (c | 1), which is counter + 1, so the counter advances only when
            // read + 31 is odd and the even path leaves it unchanged; either way the old value is
            // returned.
            i5 = i6 - ~(i4 ^ 1 | i6) - 1;
        }
        this.counter = i5;
        int a2 = (i3 & ~31 | ~i3 & 31) + ((i3 & 31) << 1);
        read = a2 % 128;
        int i6 = a2 % 2;
        return i4;
    }

    public final int advanceOffset() {
        int i = write;
        int a = (i ^ 13) + ((i & 13) << 1);
        int i2 = a % 128;
        read = i2;
        int i3 = a % 2;
        int i4 = this.offset;
        int i5 = i4 & 1;
        int i6 = i4 ^ 1 | i5;
        // Adds (o & 1) and (o | 1), which is offset + 1 on every call, while the pre-increment
        // value is returned.
        this.offset = (i5 & i6) + (i5 | i6);
        int i7 = i2 ^ 125;
        int i8 = (i2 & 125 | i7) << 1;
        int i9 = -i7;
        // Equals read + 125, so write ends as write + 13 + 125 mod 128.
        int a2 = (i8 ^ i9) + ((i8 & i9) << 1);
        write = a2 % 128;
        int i10 = a2 % 2;
        return i4;
    }

    /**
     * The stored limit is i whether write + 95 is even or odd;
     * with write at 1, setLimit(10) stores 10.
     */
    public final void setLimit(int i) {
        int i2 = write;
        int a = ((i2 | 95) << 1) - (i2 ^ 95);
        read = a % 128;
        if ((a % 2 != 0 ? 0 : 1) != 0) {
            this.limit = i;
        } else {
            int i6 = i & (~0);
            int i7 = ~i | i6;
            this.limit = i6;
        }
        int i3 = i2 | 53;
        int i4 = i3 << 1;
        int i5 = -(i3 & ~(i2 & 53));
        // Sets read to the original write + 53 mod 128, replacing the value stored above.
        int a2 = (i4 ^ i5) + ((i5 & i4) << 1);
        read = a2 % 128;
        int i8 = a2 % 2;
    }
}
