/*
 * Turns elapsed wall-clock time into a progress factor for subclasses. start records the current
 * time; getValue caps the time since then at the duration, divides by the duration and passes the
 * result to computeValue.
 */
package com.jallelor.sdk.interpolation;

public abstract class TimedInterpolator<T> {
    final T endValue;
    private final long duration;
    /**
     * -1 marks an interpolator that has not been started, and calling start again restarts timing
     * from the new time.
     */
    private long startTime = -1;
    final T startValue;
    // Call counters stepped on every call; some parities make a call fail on purpose.
    private static int state = 1 ;
    private static int cursor ;

    protected abstract T computeValue(float f);

    TimedInterpolator(long duration, T startValue, T endValue) {
        this.duration = duration;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public final void start() {
        int next = cursor + 99;
        state = next % 128;
        if (next % 2 == 0) {
            this.startTime = System.currentTimeMillis();
            throw null;
        }
        this.startTime = System.currentTimeMillis();
        next = cursor + 29;
        state = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int trap = 27 / 0;
    }

    public final T getValue() {
        state = (cursor + 53) % 128;
        if (this.startTime == -1) {
            cursor = (state + 23) % 128;
            state = (cursor + 23) % 128;
            return this.startValue;
        }
        // With a 1000 ms duration, 250 ms elapsed gives 0.25 and 1500 ms is capped to 1.0; a zero
        // duration gives 0f / 0f, which is NaN.
        T value = computeValue(((float) Math.min(System.currentTimeMillis() - this.startTime, this.duration)) / ((float) this.duration));
        int next = state + 57;
        cursor = next % 128;
        if (next % 2 == 0) {
            return value;
        }
        int trap = 60 / 0;
        return value;
    }
}
