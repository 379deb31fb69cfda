/*
 * Tracks a fixed limit, a count that can only be raised, and a pair of step sizes that start at 1
 * and are replaced together by setSteps. Each instance keeps these in its own fields, but every
 * method also rewrites two static ints that all instances share, so a call on one object changes
 * state that calls on another object see.
 */
package com.jallelor.sdk.flow;

public final class CounterState {
    /**
     * Shared by all instances. Each write stores a sum of non-negative start values and positive
     * offsets taken modulo 128, so the stored value stays within 0 to 127.
     */
    private static int predicateState = 1;
    private static int predicateSeed;
    private final int limit;
    private int count;
    private int stepY;
    private int stepX;

    /**
     * The limit is fixed for the life of the object, count starts at the int default of 0, and
     * both steps start at 1.
     */
    public CounterState(int limit) {
        this.limit = limit;
        this.stepX = 1;
        this.stepY = 1;
    }

    /**
     * Replaces both steps at once with no range check, so zero or negative steps are stored as
     * given.
     */
    public final void setSteps(int stepX, int stepY) {
        int next = (predicateSeed + 56) - 1;
        predicateState = next % 128;
        int parity = next % 2;
        this.stepX = stepX;
        this.stepY = stepY;
        int after = (predicateSeed + 106) - 1;
        predicateState = after % 128;
        int afterParity = after % 2;
    }

    public final int getCount() {
        int next = (predicateSeed + 32) - 1;
        predicateState = next % 128;
        if ((next % 2 == 0 ? 'O' : 'J') != 'J') {
            throw null;
        }
        int count = this.count;
        int after = (predicateSeed + 112) - 1;
        predicateState = after % 128;
        int parity = after % 2;
        return count;
    }

    public final int getStepY() {
        int state = predicateState;
        int next = (state + 72) - 1;
        predicateSeed = next % 128;
        int parity = next % 2;
        int stepY = this.stepY;
        int after = (state + 30) - 1;
        predicateSeed = after % 128;
        if (after % 2 != 0) {
            int trap = 71 / 0;
        }
        return stepY;
    }

    public final int getLimit() {
        int next = (predicateSeed + 14) - 1;
        predicateState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return this.limit;
    }

    public final int getStepX() {
        int state = predicateState;
        int next = (state + 66) - 1;
        predicateSeed = next % 128;
        int parity = next % 2;
        int stepX = this.stepX;
        int after = (state + 52) - 1;
        predicateSeed = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return stepX;
    }

    public final void updateCount(int count) {
        int next = (predicateState + 82) - 1;
        int seed = next % 128;
        predicateSeed = seed;
        if (next % 2 != 0) {
            throw null;
        }
        // Keeps a running maximum: with count at 5, updateCount(3) leaves 5 and updateCount(9)
        // stores 9, so equal or smaller values change nothing.
        if (count > this.count) {
            int raised = seed + 5;
            predicateState = raised % 128;
            boolean even = raised % 2 == 0;
            this.count = count;
            if (even) {
                throw null;
            }
        }
        int after = seed + 81;
        predicateState = after % 128;
        int parity = after % 2;
    }
}
