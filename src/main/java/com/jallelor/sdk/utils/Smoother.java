package com.jallelor.sdk.utils;

/**
 * Exponential smoothing: the first sample is taken as it is, each later one moves the value by
 * alpha towards it. current() is null until a sample is added, and again after reset().
 */
public final class Smoother {
    private final double alpha;
    private Double value;

    public Smoother(double alpha) {
        this.alpha = alpha;
    }

    public void add(double sample) {
        value = value == null ? sample : alpha * sample + (1 - alpha) * value;
    }

    public Double current() {
        return value;
    }

    public void reset() {
        value = null;
    }
}
