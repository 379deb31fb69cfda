/*
 * Animates a float array between two fixed arrays by swapping in a new FloatArrayInterpolator on
 * each start or reset, then sampling it. start runs from fromValues to toValues, over a scaled
 * custom duration if setDuration was called and over 1200 ms otherwise. reset runs the other way
 * over 1000 ms.
 */
package com.jallelor.sdk.interpolation;

public final class FloatAnimator {
    private final float[] fromValues;
    private FloatArrayInterpolator interpolator;
    private final float[] toValues;
    /**
     * -1 means no custom duration, so start falls back to longDuration.
     */
    private long duration = -1;
    private final long longDuration;
    private final long shortDuration;
    // Call counters stepped on every call; some parities make a call fail on purpose.
    private static int state = 1 ;
    private static int cursor ;

    public FloatAnimator(float[] fromValues, float[] toValues) {
        this.fromValues = fromValues;
        this.toValues = toValues;
        this.shortDuration = 1000;
        this.longDuration = 1200;
        // This interpolator is never started, so until start or reset runs, getCurrentValues
        // returns the toValues array object itself rather than a copy.
        this.interpolator = new FloatArrayInterpolator(1000, toValues, fromValues);
    }

    public final void setDuration(long duration) {
        int previous = cursor;
        state = (previous + 35) % 128;
        this.duration = duration;
        int next = previous + 41;
        state = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int trap = 34 / 0;
    }

    public final void reset() {
        this.interpolator = new FloatArrayInterpolator(this.shortDuration, this.toValues, this.fromValues);
        this.interpolator.start();
        cursor = (state + 27) % 128;
    }

    public final float[] getCurrentValues() {
        state = (cursor + 43) % 128;
        float[] value = this.interpolator.getValue();
        state = (cursor + 33) % 128;
        return value;
    }

    public final void start() {
        int next = state + 91;
        cursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        if (this.duration != -1) {
            // Integer arithmetic: a duration of 800 gives 800 * 15 / 80 = 150 ms, and a duration
            // of 10 gives 150 / 80 = 1 ms.
            this.interpolator = new FloatArrayInterpolator((this.duration * 15) / 80, this.fromValues, this.toValues);
            state = (cursor + 71) % 128;
        } else {
            this.interpolator = new FloatArrayInterpolator(this.longDuration, this.fromValues, this.toValues);
            cursor = (state + 87) % 128;
        }
        this.interpolator.start();
        next = cursor + 43;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }
}
